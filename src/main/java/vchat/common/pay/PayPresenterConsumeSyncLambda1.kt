/*
 * Reports a failed consume to the presenter's current view, if any, with code -104 and the
 * exception's message, repeating both in a FailRes together with the presenter's pay type and
 * channel id.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import vchat.common.mvp.LocaleException

internal class PayPresenterConsumeSyncLambda1(
    private val obj: PayPresenter.PayObj,
    private val e: LocaleException,
    private val presenter: PayPresenter,
    private val client: BillingClient
) {
    private lateinit var scope: CoroutineScope

    fun invokeSuspend() {
        val msg = e.message!!
        val view = presenter.currentView()
        view?.onPayFailed(
            obj.orderId(),
            -104,
            msg,
            PayPresenter.FailRes(
                -104,
                msg,
                presenter.payType(),
                presenter.channelId()
            )
        )
    }
}
