/*
 * Turns the base video view into a muted, non-interactive preview that fills its parent and
 * publishes a numeric playback status. The lifecycle hooks set status 1 on prepare, 2 on start, 3
 * on completion and 4 on error. The setter forwards each change to the registered Callback.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.qukan.media.player.utils.IQkmPlayer

class LureVideoView(context: Context, attrs: AttributeSet?) : QttVideoView(context, attrs) {

    var callback: Callback? = null

    interface Callback {
        fun onStatusChange(status: Int)
    }

    init {
        mVideoCover.setBlurMode(1)
    }

    /**
     * Only a changed value reaches the callback, so two completions in a row notify once.
     */
    var status: Int = 0
        set(value) {
            if (value != field) {
                field = value
                callback?.onStatusChange(value)
            }
        }

    override fun onVideoComplete() {
        super.onVideoComplete()
        // On completion the cover is shown and reloaded, but only when a cover URL exists.
        if (!mCoverUrl.isNullOrEmpty()) {
            mVideoCover.visibility = View.VISIBLE
            mVideoCover.loadImage(mCoverUrl)
        }
        status = 3
    }

    override fun onVideoStart() {
        super.onVideoStart()
        status = 2
    }

    override fun onVideoError(what: Int, extra: Int, msg: Int) {
        super.onVideoError(what, extra, msg)
        status = 4
    }

    override fun isControllable(): Boolean {
        return false
    }

    override fun getAspectRatio(): IQkmPlayer.AspectRatio {
        return IQkmPlayer.AspectRatio.AR_ASPECT_FILL_PARENT
    }

    override fun onVideoPrepared() {
        // Volume and mute are applied again once the player is prepared, so the preview stays
        // silent whatever was set before preparation.
        super.onVideoPrepared()
        setAudioVolume(0f)
        setMute(true)
    }

    override fun prepare(autoStart: Boolean) {
        super.prepare(autoStart)
        status = 1
    }
}
