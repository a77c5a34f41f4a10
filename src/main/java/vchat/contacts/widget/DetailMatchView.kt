package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import vchat.contacts.R

/**
 * Scroll view whose content group is measured again when it is shorter than the view,
 * and which reports the current scroll position to its listener after every measure.
 */
class DetailMatchView(context: Context, attrs: AttributeSet?) :
    NestedScrollView(context, attrs) {
    /**
     * Stored here as well, because onMeasure has to call the listener itself.
     */
    private var scrollChangeListener: OnScrollChangeListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val group = findViewById<ConstraintLayout>(R.id.group)
        // The group is measured again with this view's own specs only when it comes out shorter
        // than the view.
        if (group.measuredHeight < this.measuredHeight) {
            group.measure(widthMeasureSpec, heightMeasureSpec)
        }


        // Old and new positions are equal, so the listener gets the current offset after every
        // measure, even with no scroll.
        scrollChangeListener?.onScrollChange(this, this.scrollX, this.scrollY, this.scrollX, this.scrollY)
    }

    override fun setOnScrollChangeListener(l: OnScrollChangeListener?) {
        super.setOnScrollChangeListener(l)
        this.scrollChangeListener = l
    }
}
