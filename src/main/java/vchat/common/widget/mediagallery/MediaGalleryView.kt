/*
 * Shows a list of media entries as swipeable fragment pages, with a corner label that follows the
 * current page. setData copies the list into a new adapter and shows the label only for more than
 * one entry. The page-change listener, setData and setCurrentItem all update the label through
 * showPosition, which reads the shared count. setRatio only stores the ratio and asks for a new
 * layout; onMeasure turns it into an exact height.
 */
package vchat.common.widget.mediagallery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import vchat.common.entity.MediaGalleryInfo

/**
 * Pages through pictures and videos, with "n/total" in the corner when there is more than one. With a
 * ratio set, its height is its width times the ratio.
 */
open class MediaGalleryView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Height-to-width factor; 0 or below leaves the height to the parent's spec.
     */
    private var ratio = 0f
    /**
     * Size of the last list given to setData, used as the total in the label.
     */
    private var count = 0
    private val pager = ViewPager(context)
    private val indicator = TextView(context)

    init {
        // A fragment pager adapter adds its pages to the container by id, so the pager needs one
        // before an adapter is set.
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.setTextColor(Color.WHITE)
        indicator.setBackgroundColor(0x66000000)
        // Six density-independent pixels, e.g. 18 px at density 3, with half of that (9 px) above
        // and below the text.
        val padding = (6 * resources.displayMetrics.density).toInt()
        indicator.setPadding(padding, padding / 2, padding, padding / 2)
        indicator.visibility = View.GONE
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.BOTTOM).apply { setMargins(padding, padding, padding, padding) })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPosition(position)
            }
        })
    }

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    fun setData(list: ArrayList<MediaGalleryInfo>, fragmentManager: FragmentManager) {
        count = list.size
        pager.adapter = Adapter(fragmentManager, ArrayList(list))
        indicator.visibility = if (count > 1) View.VISIBLE else View.GONE
        showPosition(pager.currentItem)
    }

    fun setCurrentItem(position: Int) {
        pager.currentItem = position
        showPosition(pager.currentItem)
    }

    private fun showPosition(position: Int) {
        // E.g. position 0 of 3 entries reads "1/3".
        indicator.text = "${position + 1}/$count"
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio > 0f) {
            // E.g. width 1080 px and ratio 0.75 give an exact height of 810 px, whatever height
            // the parent offered.
            val height = (MeasureSpec.getSize(widthMeasureSpec) * ratio).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private class Adapter(fm: FragmentManager, private val list: List<MediaGalleryInfo>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = MediaGalleryFragment.newInstance(list[position])

        override fun getCount(): Int = list.size
    }
}
