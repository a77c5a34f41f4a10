/*
 * Finishes a successful consume: the presenter's state is reset with null before the current view,
 * if present, is told the product id.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope

internal class PayPresenterConsumeSyncLambda5(
    private val obj: PayPresenter.PayObj,
    private val presenter: PayPresenter,
    private val client: BillingClient
) {
    private lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        presenter.resetState(null)
        val view = presenter.currentView()
        view?.onConsumeSuccess(obj.productId())
    }
}
