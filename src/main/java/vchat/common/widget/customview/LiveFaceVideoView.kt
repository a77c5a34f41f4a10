/*
 * Wraps a LiveVideoView with a diamond label, keeping the last diamonds and duration given to
 * updateValues so that a click on the video passes both values to the callback from
 * setToVideoListener; only diamonds is shown.
 */
package vchat.common.widget.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import vchat.common.R

class LiveFaceVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var diamonds: Long = 0
    private var duration: Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_live_face_video, this)
    }

    fun getLiveVideoView() = findViewById<LiveVideoView>(R.id.live_video_view)

    fun setToVideoListener(toVideo: (Long, Long) -> Unit) {
        findViewById<LiveVideoView>(R.id.live_video_view).setOnClickListener {
            // The fields are read when the click happens, so later updateValues calls change what
            // the callback gets.
            toVideo(diamonds, duration)
        }
    }

    fun updateValues(diamonds: Long, duration: Long) {
        this.diamonds = diamonds
        this.duration = duration
        findViewById<AppCompatTextView>(R.id.tv_diamond).text = diamonds.toString()
    }


}
