/*
 * A compound view of three mutually exclusive options (female, male, unlimited) whose selection
 * state holds a nullable Boolean filter: true for female, false for male, null for unlimited.
 * Clicks go through onClick into setFilter, which clears every option and then selects one, and
 * getFilter reads the result back from the options' isSelected flags. onMeasure gives the children
 * of gender_layout edge-specific backgrounds and mirrors them under right-to-left layout.
 */
package vchat.contacts.main.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import vchat.contacts.R

class GenderFilterView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), View.OnClickListener {

    /**
     * The layout must be inflated first, because setFilter and the listener wiring look up its
     * children; calling setFilter(null) makes "unlimited" the starting selection.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.gender_filter_view, this)
        setFilter(null)
        findViewById<TextView>(R.id.female).setOnClickListener(this)
        findViewById<TextView>(R.id.male).setOnClickListener(this)
        findViewById<TextView>(R.id.unlimited).setOnClickListener(this)
    }

    /**
     * Female is checked before male, and a selected "unlimited" option (or no selection) falls
     * through to null.
     */
    fun getFilter(): Boolean? {
        val femaleView = findViewById<TextView>(R.id.female)
        val maleView = findViewById<TextView>(R.id.male)

        return when {
            femaleView.isSelected -> true
            maleView.isSelected -> false
            else -> null
        }
    }

    /**
     * Any other view, including the "unlimited" option, resets the filter to null.
     */
    override fun onClick(v: View?) {
        val femaleView = findViewById<TextView>(R.id.female)
        val maleView = findViewById<TextView>(R.id.male)

        when (v) {
            femaleView -> setFilter(true)
            maleView -> setFilter(false)
            else -> setFilter(null)
        }
    }

    /**
     * Backgrounds are reassigned on every measure pass. With three children in left-to-right
     * layout this gives left, mid, right; in right-to-left layout it gives right, mid, left.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val genderLayout = findViewById<LinearLayout>(R.id.gender_layout)

        val count = genderLayout.childCount

        var rightwards = true
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            rightwards = false
        }

        for (index in 0 until count) {
            var resId = R.drawable.filter_dialog_gender_bg_mid
            // With a single child, index 0 is also count - 1, but this branch wins, so that child
            // gets only the left or right edge background.
            if (index == 0) {
                resId = if (rightwards) {
                    R.drawable.filter_dialog_gender_bg_left
                } else {
                    R.drawable.filter_dialog_gender_bg_right
                }
            } else if (index == count - 1) {
                resId = if (rightwards) {
                    R.drawable.filter_dialog_gender_bg_right
                } else {
                    R.drawable.filter_dialog_gender_bg_left
                }
            }
            genderLayout.getChildAt(index).setBackgroundResource(resId)
        }
    }

    /**
     * Clearing all three options first keeps exactly one option selected after each call.
     */
    fun setFilter(female: Boolean?) {
        findViewById<TextView>(R.id.female).isSelected = false
        findViewById<TextView>(R.id.male).isSelected = false
        findViewById<TextView>(R.id.unlimited).isSelected = false

        when {
            // The null case must come first, so that the next branch can treat female as a plain
            // Boolean.
            female == null -> findViewById<TextView>(R.id.unlimited).isSelected = true
            female -> findViewById<TextView>(R.id.female).isSelected = true
            else -> findViewById<TextView>(R.id.male).isSelected = true
        }
    }
}
