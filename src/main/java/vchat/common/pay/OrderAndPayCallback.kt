package vchat.common.pay

import android.app.Activity
import vchat.common.entity.ProductInfo

/**
 * What paying a created order needs: the product, the screen the purchase opens over and the presenter.
 */
class OrderAndPayCallback(
    val product: ProductInfo?,
    val activity: Activity?,
    val presenter: PayPresenter
)
