package vchat.common

import android.os.SystemClock
import android.view.View

/** A click listener that drops taps coming within half a second of the last one. */
fun View.singleClick(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            action()
        }
    }
}
