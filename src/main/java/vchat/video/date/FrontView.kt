package vchat.video.date

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * A layer over a video: touches that none of its own views take go to the target view below it.
 */
class FrontView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var target: View? = null

    fun setTargetView(view: View?) {
        target = view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return target?.dispatchTouchEvent(event) ?: super.onTouchEvent(event)
    }
}
