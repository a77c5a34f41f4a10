/*
 * Arranges the visible children in a two-column grid of equal square cells separated by a fixed
 * margin. onMeasure gives each visible child the square cell size and derives the group height
 * from the row count. onLayout then places children by their running visible index, so GONE
 * children take no cell and do not shift the column pattern.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil

/**
 * Lays out visible children as square cells in two columns.
 */
class UserBgEditLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    companion object {
        /**
         * Computed once, on first use, from the app-wide context.
         */
        private val margin = DensityUtil.dip2px(KlCore.getContext(), 8f)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var offset = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }

            val left: Int
            val right: Int
            // Even visible positions go in the left column and odd ones are right-aligned, so the
            // gap between columns is whatever the measured width leaves over.
            if (offset % 2 == 0) {
                left = margin * 2
                right = left + child.measuredWidth
            } else {
                right = r - l - margin * 2
                left = right - child.measuredWidth
            }

            val line = offset / 2
            // Rows stack from the top with one margin between them and none above the first row.
            val top = margin * line + line * child.measuredHeight
            val bottom = top + child.measuredHeight

            child.layout(left, top, right, bottom)

            offset++
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five margins are taken off: two on each side and one between the columns. With width
        // 1000 and margin 20, each cell is 450, the left cell spans 40..490 and the right cell
        // 510..960.
        val width = (MeasureSpec.getSize(widthMeasureSpec) - margin * 5) / 2
        val widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)

        var visibleCount = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }

            child.measure(widthSpec, widthSpec)
            visibleCount++
        }

        // Rounds up so an odd last child gets its own row. In the example above, three visible
        // children give two rows and a height of 450*2+20=920.
        val row = if (visibleCount % 2 == 0) {
            visibleCount / 2
        } else {
            visibleCount / 2 + 1
        }

        if (row > 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                width * row + margin * (row - 1))
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
        }
    }
}
