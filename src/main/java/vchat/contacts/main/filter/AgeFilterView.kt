/*
 * A two-thumb age slider that maps slider progress from 0 to 1 onto ages 18 to 50 and shows the
 * chosen span as text. In right-to-left layouts the mapping is mirrored, so that the left age
 * thumb sits on the right.
 */
package vchat.contacts.main.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.kevin.core.utils.DensityUtil
import kotlinx.android.synthetic.main.age_filter_view.view.*
import vchat.contacts.R

class AgeFilterView(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs), RangeSeekBar.OnRangeChangedListener {
    /**
     * Read once at construction, so a later change of layout direction is not seen by this view.
     */
    private val isRtl = DensityUtil.isRtl()
    private var ageFrom = 18
    private var ageTo = 50

    /**
     * The layout must be inflated before setRange, because setRange writes to range_age and count.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.age_filter_view, this)
        setRange(ageFrom, ageTo)
        range_age.setOnRangeChangedListener(this)
    }

    fun getFrom(): Int {
        return ageFrom
    }

    fun getTo(): Int {
        return ageTo
    }

    private fun updateText() {
        // The "max" wording is used only when ageTo is exactly 50, the top of the slider.
        val tipsRes = if (ageTo == 50) R.string.filter_dialog_age_range_max else R.string.filter_dialog_age_range
        val stringText = resources.getString(tipsRes, ageFrom.toString(), ageTo.toString())
        count.text = stringText
    }

    /**
     * Progress maps linearly and toInt truncates. For example, in LTR a left progress of 0.25
     * gives 18 + 0.25 × 32 = 26. In RTL the thumbs swap and invert, so a right progress of 0.75
     * also gives ageFrom 26.
     */
    override fun onRangeChanged(leftProgress: Float, rightProgress: Float) {
        if (isRtl) {
            ageFrom = (18f + (1 - rightProgress) * (50f - 18f)).toInt()
            ageTo = (18f + (1 - leftProgress) * (50f - 18f)).toInt()
        } else {
            ageFrom = (18f + leftProgress * (50f - 18f)).toInt()
            ageTo = (18f + rightProgress * (50f - 18f)).toInt()
        }
        updateText()
    }

    fun setRange(from: Int, to: Int) {
        ageFrom = from
        ageTo = to
        updateText()
        // Stored ages and text keep the raw values, but the thumbs are clamped. For example,
        // setRange(30, 60) gives right = 42/32, clamped to 1, and left = 12/32 = 0.375.
        var rightProgress = (to - 18f) / (50f - 18f)
        var leftProgress = (from - 18f) / (50f - 18f)
        rightProgress = if (rightProgress > 1f) 1f else if (rightProgress < 0f) 0f else rightProgress
        leftProgress = if (leftProgress > 1f) 1f else if (leftProgress < 0f) 0f else leftProgress
        // If the clamped left is above the right, the right is raised to meet it, so the thumbs
        // never cross.
        if (leftProgress > rightProgress) rightProgress = leftProgress
        if (isRtl) {
            range_age.setRightProgress(1 - leftProgress)
            range_age.setLeftProgress(1 - rightProgress)
        } else {
            range_age.setLeftProgress(leftProgress)
            range_age.setRightProgress(rightProgress)
        }
    }
}
