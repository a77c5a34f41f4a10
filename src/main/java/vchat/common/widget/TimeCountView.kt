/*
 * Shows a duration as hour, minute and second digits drawn from per-digit images rather than text.
 * Layout attributes can tint all digit images, hide the hour group and hide the unit labels.
 * updateTime maps a millisecond value onto the six digit images.
 */
package vchat.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import vchat.common.R

class TimeCountView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    /**
     * Index i holds the image for digit i, so the tens and units digits of a value index it
     * directly.
     */
    private val digitImages = arrayOf(
        R.mipmap.count_no_0, R.mipmap.count_no_1, R.mipmap.count_no_2, R.mipmap.count_no_3, R.mipmap.count_no_4,
        R.mipmap.count_no_5, R.mipmap.count_no_6, R.mipmap.count_no_7, R.mipmap.count_no_8, R.mipmap.count_no_9
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.voice_time_count_view, this)

        if (attributeSet != null) {
            val a: TypedArray =
                context.obtainStyledAttributes(attributeSet, R.styleable.TimeCountView, 0, 0)
            // -1 marks the attribute as absent, and in that case no tint is applied.
            val color = a.getColor(R.styleable.TimeCountView_colorFilter, -1)
            if (color != -1) {
                findViewById<ImageView>(R.id.hour_0).setColorFilter(color)
                findViewById<ImageView>(R.id.hour_1).setColorFilter(color)
                findViewById<ImageView>(R.id.s_0).setColorFilter(color)
                findViewById<ImageView>(R.id.min_0).setColorFilter(color)
                findViewById<ImageView>(R.id.min_1).setColorFilter(color)
                findViewById<ImageView>(R.id.s_1).setColorFilter(color)
                findViewById<ImageView>(R.id.sec_0).setColorFilter(color)
                findViewById<ImageView>(R.id.sec_1).setColorFilter(color)
            }

            // Hiding hours also removes s_0 along with both hour digits. updateTime still sets the
            // hidden hour images.
            if (!a.getBoolean(R.styleable.TimeCountView_show_hour, true)) {
                findViewById<ImageView>(R.id.hour_0).visibility = View.GONE
                findViewById<ImageView>(R.id.hour_1).visibility = View.GONE
                findViewById<ImageView>(R.id.s_0).visibility = View.GONE
            }

            if (!a.getBoolean(R.styleable.TimeCountView_show_des, true)) {
                findViewById<TextView>(R.id.text_hour).visibility = View.GONE
                findViewById<TextView>(R.id.text_min).visibility = View.GONE
                findViewById<TextView>(R.id.text_sec).visibility = View.GONE
            }

            a.recycle()
        }

    }

    public fun updateTime(time: Long) {
        // Example: 3725000 ms is 3725 s, which gives hour 1, min 2, sec 5 and the digits 01 02 05.
        // Hours wrap at 24, so 90000000 ms (25 h) shows hour 01.
        val time = time / 1000
        val hour = (time / 3600 % 24).toInt()
        val min = (time / 60 % 60).toInt()
        val sec = (time % 60).toInt()

        // Each field is below 100, so division and remainder by 10 each yield one digit. A
        // negative time gives negative indices, and the array access then throws.
        findViewById<ImageView>(R.id.hour_0).setImageResource(digitImages[hour / 10])
        findViewById<ImageView>(R.id.hour_1).setImageResource(digitImages[hour % 10])

        findViewById<ImageView>(R.id.min_0).setImageResource(digitImages[min / 10])
        findViewById<ImageView>(R.id.min_1).setImageResource(digitImages[min % 10])

        findViewById<ImageView>(R.id.sec_0).setImageResource(digitImages[sec / 10])
        findViewById<ImageView>(R.id.sec_1).setImageResource(digitImages[sec % 10])
    }
}
