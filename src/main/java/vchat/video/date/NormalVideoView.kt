/*
 * Starts playing a URL as soon as the view is created and reports the first frame through
 * onFirstFrame. On completion it calls onFinish and then stops the player. An error stops playback
 * without calling onFinish. Audio is switched off once the player reports it is prepared.
 */
package vchat.video.date

import android.content.Context
import com.kevin.core.utils.LogUtil
import com.qukan.media.player.utils.IQkmPlayer
import vchat.common.widget.QttVideoView

/**
 * 正片播放一直静音
 */
class NormalVideoView(context: Context, url: String, onFirstFrame: () -> Unit, finish: () -> Unit) : QttVideoView(context, null) {
    private val onFirstFrame = onFirstFrame
    private val onFinish = finish

    init {
        setVideoUrl(url)
        startPlay(false)
    }

    private fun stopVideo() {
        stopPlay()
    }

    override fun release() {
        super.release()
    }

    override fun onVideoStart() {
        super.onVideoStart()
        onFirstFrame()
    }

    override fun getAspectRatio(): IQkmPlayer.AspectRatio {
        return IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT
    }

    override fun onCompletion() {
        super.onCompletion()
        LogUtil.debug("videodate", "onComplete")
        onFinish()
        stopVideo()
    }

    override fun onError(what: Int, arg1: Int, arg2: Int) {
        super.onError(what, arg1, arg2)
        LogUtil.debug("videodate", "${what} ${arg1} ${arg2}")
        stopVideo()
    }

    override fun onPrepared() {
        super.onPrepared()
        // Volume is set to zero and the mute flag is set together, so both controls agree.
        setAudioVolume(0f)
        setMute(true)
    }
}
