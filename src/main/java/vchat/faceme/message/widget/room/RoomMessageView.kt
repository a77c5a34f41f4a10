package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import vchat.faceme.message.R

/**
 * The room's notification line (the announcement, a game round): shows a text for a while, then hides.
 */
class RoomMessageView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val hide = Runnable { visibility = View.GONE }

    init {
        setBackgroundResource(R.drawable.room_banner_bg)
        setTextColor(context.resources.getColor(R.color.room_text))
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        visibility = View.GONE
    }

    /** Shows the text for durationMs (0: until the next text or hide()). */
    fun show(text: CharSequence, durationMs: Long) {
        removeCallbacks(hide)
        setText(text)
        visibility = View.VISIBLE
        if (durationMs > 0) {
            postDelayed(hide, durationMs)
        }
    }

    fun hide() {
        removeCallbacks(hide)
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hide)
        super.onDetachedFromWindow()
    }
}
