/*
 * Starts playing a URL as soon as the view is created, then ends the session through onCall on
 * whichever happens first: a timer of the given seconds, playback completion or a player error.
 * The timer is armed in onVideoStart, which then reports onFirstFrame. The finished flag lets
 * onCall and stopPlay run at most once, and every end path clears any pending timer message.
 */
package vchat.video.date

import android.content.Context
import android.os.Handler
import android.os.Message
import com.kevin.core.utils.LogUtil
import com.qukan.media.player.utils.IQkmPlayer
import vchat.common.widget.QttVideoView

class FakeVideoView(context: Context, url: String, sec: Int, call: () -> Unit, onFirstFrame: () -> Unit) : QttVideoView(context, null) {
    private var finished: Boolean = false
    private val seconds = sec
    private val onCall = call
    private val onFirstFrame = onFirstFrame

    // Fires once the configured number of seconds has passed after the first frame
    private val timeoutHandler = object: Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            onTimeout()
        }
    }

    init {
        setVideoUrl(url)
        startPlay(false)
    }

    // Invokes the end callback and stops playback only on the first call
    private fun finishOnce() {
        // Later triggers only clear the timer, so onCall never runs twice.
        if (finished) {
            timeoutHandler.removeCallbacksAndMessages(null)
            return
        }
        finished = true
        onCall()
        stopPlay()
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    private fun onTimeout() {
        finishOnce()
    }

    override fun release() {
        super.release()
        // Dropping the pending message means a released view cannot call onCall from a late
        // timeout.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onVideoStart() {
        super.onVideoStart()
        LogUtil.debug("videodate", (seconds * 1000L).toString())
        // The timer counts from playback start, not from creation; with sec = 5 the message
        // arrives 5000 ms after the first frame.
        timeoutHandler.sendEmptyMessageDelayed(0, (seconds * 1000L))
        onFirstFrame()
    }

    override fun getAspectRatio(): IQkmPlayer.AspectRatio {
        return IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT
    }
    /**
     * With looping off, onCompletion can fire and end the session before the timer does.
     */
    override fun isLooping(): Boolean = false

    override fun onCompletion() {
        super.onCompletion()
        LogUtil.debug("videodate", "")
        finishOnce()
    }

    override fun onError(what: Int, arg1: Int, arg2: Int) {
        super.onError(what, arg1, arg2)
        LogUtil.debug("videodate", "${what} ${arg1} ${arg2}")
        finishOnce()
    }
}
