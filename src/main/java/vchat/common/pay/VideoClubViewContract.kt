/*
 * Contract for a screen that shows one product, loaded by id through its presenter.
 */
package vchat.common.pay

import vchat.common.entity.ProductInfo
import vchat.common.mvp.ForegroundPresenter

interface VideoClubViewContract {

    interface View {
        fun onProductLoaded(product: ProductInfo)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun loadProduct(productId: Int)
    }
}
