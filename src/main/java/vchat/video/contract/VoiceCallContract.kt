/*
 * Declares the MVP contract for a voice call screen. The view binds a layout and shows a video
 * item, a product, the remaining call time and the call's end. The abstract presenter, tied to
 * that view, loads data, fetches a product by id, runs the countdown, starts video and releases
 * its resources.
 */
package vchat.video.contract

import vchat.common.entity.ProductInfo
import vchat.common.entity.response.ConfigInfo
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface VoiceCallContract {
    interface View: ForegroundView {
        fun onBindView(view: android.view.View)

        fun showVideoItem(itemBean: ConfigInfo.VideoItemBean)
        fun showProduct(product: ProductInfo)
        fun updateCallTime(remain: Long)

        fun showCallEnd()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun release()
        abstract fun fetchProductInfo(productId: Int)
        abstract fun initData()
        abstract fun startCount()
        abstract fun startVideo()
    }
}
