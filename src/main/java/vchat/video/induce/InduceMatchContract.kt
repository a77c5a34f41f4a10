package vchat.video.induce

import vchat.common.entity.InduceCallUser
import vchat.common.entity.InduceMatch
import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * The induce match: waiting (static), no matches left (countdown), looking, running with a woman's video (locked
 * for a user without VIP after the preview), and the video call to her.
 */
interface InduceMatchContract {
    interface View : ForegroundView {
        fun showStaticMode()
        fun showCountDownMode()
        fun setCountdownTime(time: String)
        fun setWaitingGirlsNum(count: Int)
        fun showLookingMode()
        fun setLookingGirlsNum(count: Int)
        fun stopLookingAnimation()
        fun showLocalPreview()
        fun clearLocalPreview()
        fun showRunningMode(data: InduceMatch)
        fun showConnectedVideo(data: InduceMatch)
        fun stopVideo()
        fun showBecomeVipMode(data: InduceMatch)

        /** The part of the match's time gone by, as the progress bar's width in pixels. */
        fun setProgressBarWidth(width: Long)
        fun showWaitingDialog(data: InduceMatch)
        fun setWaitingProgress(progress: Float)
        fun showMatchedResult(data: InduceMatch)
        fun dismissMatchedResult()
        fun showUnmatchedResult(data: InduceMatch)
        fun dismissUnmatchedResult()
        fun showPayDialog(productInfo: ProductInfo, callCost: Long)
        fun startCall(user: InduceCallUser)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun onViewReady()
        abstract fun refreshMatchInfo()
        abstract fun startMatch()
        abstract fun isConnecting(): Boolean
        abstract fun onVideoConnected()
        abstract fun requestCall()
        abstract fun cancelCall()
        abstract fun resumeMatch()
        abstract fun exitMatch()
        abstract fun updateVipInfo(info: VipManager.VipInfo?)
        abstract fun onVipRecharged()
        abstract fun onDiamondRecharged()
        abstract fun setForeground(foreground: Boolean)
        abstract fun onVisible()
        abstract fun onInvisible()
        abstract fun release()
    }
}
