/*
 * Shows one live user's stream in a LiveShowVideoView and moves its overlays and status badge
 * between a connecting look, a free or in-call look, and a paused look with an inviting prompt.
 * playStream registers this view as the player callback, so the first playing status switches the
 * view to state 1 and tells the Listener. After that, setStatus and showInviting can be called
 * from outside to change the look. The container keeps every touch for itself.
 */
package vchat.common.widget.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import vchat.common.R
import vchat.common.widget.LiveShowVideoView

class LiveVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    LiveShowVideoView.Callback {

    /**
     * Last value passed to setStatus, or set through this property. It starts at 0, which matches
     * neither branch of setStatus.
     */
    var liveStatus: Int = 0

    var listener: Listener? = null

    /**
     * Saved by playStream so showInviting and the in-call state can put the cover image back.
     */
    var mThumbnail: String? = null

    var name:String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_user_video, this)
    }

    fun playStream(streamUrl: String, thumbnail: String?, userName:String?) {
        mThumbnail = thumbnail

        name = userName

        // If the player is not found, nothing happens, not even the stored fields being used.
        // Otherwise the cover is shown only for a non-empty thumbnail, and the player is reset
        // before the new URL is set.
        val player = findViewById<LiveShowVideoView>(R.id.video_view)
        player?.let {
            if (!thumbnail.isNullOrEmpty()) {
                player.mVideoCover.visibility = View.VISIBLE
                player.mVideoCover.loadImage(thumbnail)
            }
            findViewById<Group>(R.id.connecting_group).visibility = View.VISIBLE
            it.resetPlayer()
            it.setVideoUrl(streamUrl)
            it.startPlay(true)
            // Routes the player's status changes to onStatusChange, which is what later hides the
            // connecting group.
            it.callback = this
        }
    }

    /**
     * Does nothing while liveStatus is 2, so a view in that state is not switched to the inviting
     * layout.
     */
    fun showInviting() {
        if (liveStatus == 2) {
            return
        }

        val player = findViewById<LiveShowVideoView>(R.id.video_view)
        player?.let {
            // Pauses the player and covers it with the saved thumbnail when there is one.
            it.pausePlay()
            if (!mThumbnail.isNullOrEmpty()){
                player.mVideoCover.visibility = View.VISIBLE
                player.mVideoCover.loadImage(mThumbnail)
            }
        }

        // Replaces the connecting look with the paused group, the call button and its background,
        // then relabels the prompt.
        findViewById<Group>(R.id.connecting_group).visibility = View.GONE
        findViewById<Group>(R.id.pause_group).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_call_bg).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.iv_call).visibility = View.VISIBLE

        val textView = findViewById<AppCompatTextView>(R.id.tv_chat_to)
        textView?.text = context.getString(R.string.beauties_inviting_you)
    }

    fun stopVideo() {
        // Only stops playback; overlays and liveStatus are left as they are.
        val player = findViewById<LiveShowVideoView>(R.id.video_view)
        player?.let {
            it.stopPlay()
        }
    }

    /**
     * Only player status 4 (playing) is handled. It moves the view to state 1, hides the connecting group
     * and the cover, then notifies the listener. Every other status is ignored.
     */
    override fun onStatusChange(status: Int) {
        if (status == LiveShowVideoView.STATUS_PLAY) {
            // setStatus(1) runs first, so the free badge and the call views appear along with the
            // hidden connecting group.
            setStatus(1)
            findViewById<Group>(R.id.connecting_group).visibility = View.GONE
            val cover = findViewById<LiveShowVideoView>(R.id.video_view).mVideoCover
            cover?.let {
                it.visibility = View.GONE
            }
            listener?.onConnected()
        }
    }

    fun setPlayListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Values other than 1 and 2 only update liveStatus and change no views.
     */
    fun setStatus(status: Int) {
        liveStatus = status
        when (status) {
            1 -> {

                // The free state sets the badge text and background and shows both call views, but
                // leaves the groups alone.
                findViewById<AppCompatTextView>(R.id.tv_status).text = context.getString(R.string.free_now)
                findViewById<AppCompatTextView>(R.id.tv_status).background =
                    ContextCompat.getDrawable(context, R.drawable.live_view_free_bg)
                findViewById<AppCompatImageView>(R.id.iv_call_bg).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_call).visibility = View.VISIBLE

            }
            // The in-call state hides the pause group, the connecting group and the call
            // background, keeps the call icon, and covers the video with the thumbnail if one was
            // saved.
            2 -> {
                findViewById<AppCompatTextView>(R.id.tv_status).text = context.getString(R.string.in_call)
                findViewById<AppCompatTextView>(R.id.tv_status).background =
                    ContextCompat.getDrawable(context, R.drawable.live_view_incall_bg)
                findViewById<AppCompatImageView>(R.id.iv_call).visibility = View.VISIBLE
                findViewById<Group>(R.id.pause_group).visibility = View.GONE
                findViewById<Group>(R.id.connecting_group).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.iv_call_bg).visibility = View.GONE
                if (!mThumbnail.isNullOrEmpty()){
                    val cover = findViewById<LiveShowVideoView>(R.id.video_view).mVideoCover
                    cover.visibility = View.VISIBLE
                    findViewById<LiveShowVideoView>(R.id.video_view).mVideoCover.loadImage(mThumbnail)
                }

            }
        }
    }

    /**
     * Returning true for every event keeps touches from children, so a click listener set on this
     * view, as LiveFaceVideoView does, handles the tap.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    /**
     * Called when the stream first reports playing.
     */
    interface Listener {
        fun onConnected()
    }

}
