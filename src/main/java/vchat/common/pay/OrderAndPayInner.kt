/*
 * Reports a created order as a purchase to AppFlyer and reportPurchase, using the product's real
 * price, order id, id and name, then, when an activity is present, asks the presenter to start
 * Google Play checkout for the order.
 */
package vchat.common.pay

import com.kevin.core.app.KlCore
import kotlinx.coroutines.CoroutineScope
import vchat.common.entity.CodaOrderBean
import vchat.common.report.AppFlyer
import vchat.common.report.reportPurchase

internal class OrderAndPayInner(
    private val outer: OrderAndPayCallback,
    private val order: CodaOrderBean
) {
    private lateinit var scope: CoroutineScope

    suspend fun invokeSuspend() {
        outer.product?.let {
            AppFlyer.getInstance().trackPurchase(it.real_price, order.order_id, it.id, it.name)
            val context = KlCore.getContext()
            reportPurchase(context, it.real_price, order.order_id, it.id, it.name)
        }
        outer.activity?.let {
            // Non-renewing products use the one-time product id, all others the subscription id
            val productId: String
            // An is_renew of 0 selects googleProductId; any other value, or a null product, falls
            // to the subscription id, whose !! throws when it is null.
            if (outer.product?.is_renew == 0) {
                productId = outer.product!!.googleProductId!!
            } else {
                productId = outer.product?.google_sub_product_id!!
            }
            outer.presenter.launchGooglePay(
                productId,
                order.order_id,
                outer.product!!.is_renew, it
            )
        }
    }
}
