/*
 * Shows a user card with a muted preview video, a name and a status row, and can round its corners
 * with a color mask. The inflated layout supplies the video, name, status and control views that
 * every method looks up by id, so inflation in init must come first. The embedded LureVideoView
 * reports status changes through its callback, and this card turns them into busy or online text
 * and icons. setData chooses the video source and prepares playback only once per user, and
 * detaching from the window releases the player.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.entity.LureCoverUsers

open class LureVideoCardView(context: Context, attributeSet: AttributeSet?) :
    FrameLayout(context, attributeSet), LureVideoView.Callback {

    /**
     * Radius in pixels and mask color. The mask is drawn only when both are non-zero, and each
     * setter rebuilds it only when the value actually changes.
     */
    private var radius = 0
    private var radiusColor = 0

    fun setRadius(radius: Int) {
        LogUtil.debug("jdoe", "$radius")
        if (radius != this.radius) {
            this.radius = radius
            updateMask()
        }
    }

    fun setRadiusColor(color: Int) {
        if (this.radiusColor != color) {
            this.radiusColor = color
            updateMask()
        }
    }

    private fun updateMask() {
        // Example: radius 16 with an opaque color yields a mask drawable and paints the video's
        // first child in the same color. Radius 16 with color 0 clears the foreground.
        val mask = if (radius > 0 && radiusColor != 0) {
            findViewById<LureVideoView>(R.id.video).getChildAt(0).setBackgroundColor(radiusColor)
            MaskRoundRectDrawable(radiusColor, radius.toFloat())
        } else null
        foreground = mask
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.lure_video_card_layout, this)
        if (attributeSet != null) {
            val a = context.obtainStyledAttributes(attributeSet, R.styleable.LureVideoCardView, 0, 0)
            // Color is read before radius, so the first updateMask call still sees radius 0 and
            // sets no mask. The second call builds the mask once both values are known.
            setRadiusColor(a.getColor(R.styleable.LureVideoCardView_radius_color, 0))
            setRadius(a.getDimensionPixelOffset(R.styleable.LureVideoCardView_radius, 0))
            a.recycle()
        }
        // Registering here routes every status change of the video into updateStatus.
        findViewById<LureVideoView>(R.id.video).callback = this
    }

    override fun onStatusChange(status: Int) {
        updateStatus(status)
    }

    private fun updateStatus(status: Int) {
        // Status 3 is what LureVideoView sets on completion. Every other value, including the
        // prepare, start and error statuses, shows the online state.
        if (status == 3) {
            findViewById<TextView>(R.id.status_view).setText(R.string.lure_mcn_status_busy)
            findViewById<TextView>(R.id.status_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.lure_status_busy,
                0,
                0,
                0
            )
            findViewById<ImageView>(R.id.control_view).setImageResource(R.mipmap.lure_video_control_busy)
        } else {
            findViewById<TextView>(R.id.status_view).setText(R.string.lure_mcn_status_online)
            findViewById<TextView>(R.id.status_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.mipmap.lure_status_online,
                0,
                0,
                0
            )
            findViewById<ImageView>(R.id.control_view).setImageResource(R.mipmap.lure_video_control_online)
        }
    }

    open fun releasePlayer() {
        findViewById<LureVideoView>(R.id.video).release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePlayer()
    }

    open fun setData(user: LureCoverUsers) {
        val nameView = findViewById<TextView>(R.id.name_view)
        nameView.text = user.nickname
        // Pausing first stops any video still playing from a previous setData call on this card.
        findViewById<LureVideoView>(R.id.video).pausePlay()
        LogUtil.debug("jdoe", "${user.isPlayed}")
        // isPlayed makes the video load only on the first bind of a given user. Later binds show
        // just the cover and force the busy state, without changing the video's own status.
        if (!user.isPlayed) {
            val cacheFile = user.nativeFile
            // A cached local file is preferred when it exists; otherwise videoUrl is passed to the
            // player.
            if (cacheFile != null && cacheFile.exists()) {
                findViewById<LureVideoView>(R.id.video).setVideoUrl(cacheFile.absolutePath)
            } else {
                findViewById<LureVideoView>(R.id.video).setVideoUrl(user.videoUrl)
            }
            LogUtil.debug("jdoe", "${user.videoUrl}")
            LogUtil.debug("jdoe", "${user.coverImg}")
            findViewById<LureVideoView>(R.id.video).showCover(user.coverImg)
            findViewById<LureVideoView>(R.id.video).setMute(true)
            findViewById<LureVideoView>(R.id.video).setAudioVolume(0f)
            // The video is muted at zero volume and prepared with autoStart false, so starting
            // playback is left to the player or a caller.
            findViewById<LureVideoView>(R.id.video).prepare(false)
            user.isPlayed = true
        } else {
            findViewById<LureVideoView>(R.id.video).showCover(user.coverImg)
            updateStatus(3)
        }
    }
}
