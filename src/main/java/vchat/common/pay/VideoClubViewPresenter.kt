/*
 * Fetches one product by id from the pay center and passes it to the view on the main dispatcher.
 * On a failure, the LocaleException message is shown as a toast and the view is not called.
 */
package vchat.common.pay

import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import kotlinx.coroutines.withContext
import vchat.common.entity.response.ProductInfoResponse
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

/**
 * Loads one product on offer (a VIP pass, a diamond pack) for a dialog that sells it.
 */
class VideoClubViewPresenter : VideoClubViewContract.Presenter() {

    override fun loadProduct(productId: Int) {
        exec {
            try {
                val response = RestClient.builder()
                    .url("/xchat.paycenter/payCenterApiH5/getProductById")
                    .params("product_id", productId)
                    .build(ProductInfoResponse::class.java)
                    .execute()
                // The view receives only the info part of the response.
                withContext(ExecPresenter.mainDispatcher) { view?.onProductLoaded(response.info) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { ToastUtil.show(LocaleException(e).message) }
            }
        }
    }
}
