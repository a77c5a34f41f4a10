package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A slot of the room's banner area that plays one animation at a time and tells its container when done.
 */
abstract class AbsRoomAnimationItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    abstract fun isAnimating(): Boolean

    /** Stops the animation without telling the container; the slot hides. */
    open fun cancel() {
        visibility = INVISIBLE
    }

    interface CallBack {
        fun onFinish()
    }
}
