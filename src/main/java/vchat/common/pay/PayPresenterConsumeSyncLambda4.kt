/*
 * Reports a failed consume with code -103 and an empty message: the failure is logged to the
 * Google Pay monitor, then the presenter's current view, if any, gets the order id and a FailRes
 * with pay type and channel id.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import vchat.common.util.LogMonitor
import vchat.common.util.LogMonitorTag

internal class PayPresenterConsumeSyncLambda4(
    private val obj: PayPresenter.PayObj,
    private val presenter: PayPresenter,
    private val client: BillingClient
) {
    private lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        LogMonitor.getInstance().withTag(LogMonitorTag.GOOGLE_PAY).log("失败了 code 103")
        val view = presenter.currentView()
        view?.onPayFailed(
            obj.orderId(),
            -103,
            "",
            PayPresenter.FailRes(
                -103,
                "",
                presenter.payType(),
                presenter.channelId()
            )
        )
    }
}
