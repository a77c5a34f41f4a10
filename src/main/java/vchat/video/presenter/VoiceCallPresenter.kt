/*
 * Runs a voice-call screen that plays a video from the remote config and shows a running call
 * timer. Each call site wraps its work in exec and switches to ExecPresenter.mainDispatcher before
 * touching the view. Per-user counters and the video position live in SPUtils storage named after
 * the current user id. startVideo also starts the timer, and release stops both the player and the
 * timer.
 */
package vchat.video.presenter

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vchat.common.entity.response.ProductInfoResponse
import vchat.common.manager.ConfigManager
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.video.contract.VoiceCallContract
import vchat.video.date.NormalVideoView

class VoiceCallPresenter : VoiceCallContract.Presenter() {


    private var videoView: NormalVideoView? = null
    /**
     * Kept so a repeated startCount can cancel the previous loop and release can stop it.
     */
    private var countJob: Job? = null
    /**
     * Milliseconds shown to the view; startCount does not reset it, so a restarted timer continues
     * from the last value.
     */
    private var elapsedTime = 0L

    override fun release() {
        videoView?.release()
        countJob?.cancel()
    }

    override fun fetchProductInfo(productId: Int) {
        exec(false) {
            val productInfo =
                RestClient.builder().params("product_id", productId)
                    .url("/xchat.paycenter/payCenterApiH5/getProductById")
                    .build(ProductInfoResponse::class.java).execute()
            withContext(ExecPresenter.mainDispatcher) {
                view?.showProduct(productInfo.info)
            }
        }
    }

    override fun initData() {
        exec(false) {
            // A missing key reads as 0, so the first call stores 1; a stored 4 becomes 5.
            val dayCount =
                SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                    .getInt("key_voice_call_day_count", 0) + 1
            val totalCount =
                SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                    .getInt("key_voice_call_total_count", 0) + 1
            SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                .put("key_voice_call_day_count", dayCount)
            SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                .put("key_voice_call_total_count", totalCount)
            // Stores the current wall-clock time in milliseconds.
            SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                .put("show_voice_call_time", System.currentTimeMillis())
        }
    }

    // Pushes the elapsed call time to the view once per second
    override fun startCount() {
        // Cancelling first keeps a single timer loop running if this is called twice.
        countJob?.cancel()
        countJob = exec(false) {
            while (true) {
                // The view gets the value before the increment, so it sees 0, 1000, 2000 and so
                // on.
                withContext(ExecPresenter.mainDispatcher) { view?.updateCallTime(elapsedTime) }
                delay(1000)
                elapsedTime += 1000
            }
        }
    }

    override fun startVideo() {

        val videoList = ConfigManager.getInstance().getConfig()
            .commonConfig.induceVideo?.video_list
        exec(false) {
            // Rotate through the configured videos, remembering the position per user
            var index = SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                .getInt("key_voice_call_index", 0)
            index += 1
            // With 3 videos, a stored index of 2 becomes 3 and wraps to 0; a fresh user starts at
            // 1. With no list the index grows unchecked and nothing is shown.
            if (videoList != null && index >= videoList.size) {
                index = 0
            }
            SPUtils.getInstance(UserManager.getInstance().getUserInfo().userId.toString())
                .put("key_voice_call_index", index)
            withContext(ExecPresenter.mainDispatcher) {
                // The previous player is released before a new one replaces it.
                videoView?.release()
                videoList?.getOrNull(index)?.let {
                    view?.showVideoItem(it)
                    LogUtils.i("jdoe_voice_call", it.video.toString())
                    // An item without a video leaves videoView null, so nothing is bound.
                    videoView = it.video?.run {
                        NormalVideoView(context, this, onFirstFrame = {
                        }, finish = {
                            view?.showCallEnd()
                        })
                    }
                    videoView?.let { videoView ->
                        view?.onBindView(videoView)
                    }
                }
            }
        }
        // The timer starts at once, without waiting for the video coroutine.
        startCount()


    }

}
