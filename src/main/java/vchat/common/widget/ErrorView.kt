/*
 * A vertical, centred error state: the android:text from its XML becomes a grey message. A retry
 * label exposed as btn takes the caller's click listener.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import vchat.common.R

/**
 * An error state: its message (android:text) and a retry button.
 */
class ErrorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val btn: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Only android:text is requested, so it sits at index 0; recycle returns the TypedArray to
        // the pool.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val message = a.getText(0)
        a.recycle()
        addView(TextView(context).apply {
            text = message
            gravity = Gravity.CENTER
            setTextColor(0xFF999999.toInt())
        })
        btn = TextView(context).apply {
            setText(R.string.error_view_retry)
            setTextColor(0xFFFD4109.toInt())
            // 12dp in pixels, for example 36 at density 3.
            val p = (12 * resources.displayMetrics.density).toInt()
            setPadding(p, p, p, p)
        }
        addView(btn)
    }
}
