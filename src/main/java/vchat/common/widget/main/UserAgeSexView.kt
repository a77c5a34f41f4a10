/*
 * Age and sex badge. Both public binders return early on a null user or birthday, then pass the
 * birthday string, sex code and a style to bindAgeSex. bindAgeSex writes the age as text on tv_age
 * and sets its colors, its background and a leading sex icon. setData always uses the gray style
 * 0, while bindUser lets the caller choose the style.
 */
package vchat.common.widget.main

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.kevin.core.utils.DateUtil

import kotlin.math.abs

import vchat.common.R
import vchat.common.entity.response.UserInfo
import vchat.common.greendao.user.User

class UserAgeSexView @JvmOverloads constructor(context: Context, attr: AttributeSet?, defStyleRes: Int = 0) : FrameLayout(context, attr, defStyleRes) {

    init {
        inflate(context, R.layout.view_user_age_layout, this)
    }

    fun setData(user: UserInfo?) {
        // A null user or birthday returns without touching the view, so whatever was shown before
        // stays.
        user ?: return
        val birthday = user.birthday ?: return
        bindAgeSex(birthday, user.sex, 0)
    }

    // style 0 uses the gray look, any other value the white one
    private fun bindAgeSex(birthday: String, sex: Int, style: Int) {
        // Age is the absolute day span between the birthday and now, integer-divided by 365; for
        // example, 9000 days gives 24. Because of abs, a birthday in the future also yields a
        // positive age.
        val time = abs(TimeUtils.getTimeSpanByNow(DateUtil.parseTime(birthday, DateUtil.DEFAULT_PATTERN), TimeConstants.DAY))
        findViewById<AppCompatTextView>(R.id.tv_age).text = "${time / 365}"
        if (style == 0) {
            findViewById<AppCompatTextView>(R.id.tv_age).setTextColor(ContextCompat.getColor(context,
                R.color.common_color_999999))
            findViewById<AppCompatTextView>(R.id.tv_age).background =
                ContextCompat.getDrawable(context, R.drawable.shape_bg_btn_age_8)
        }
        else {
            findViewById<AppCompatTextView>(R.id.tv_age).setTextColor(ContextCompat.getColor(context,
                R.color.common_white))
            findViewById<AppCompatTextView>(R.id.tv_age).background =
                ContextCompat.getDrawable(context, R.drawable.shape_bg_btn_age_white_8)
            findViewById<AppCompatTextView>(R.id.tv_age).alpha = 0.8f
        }
        // Sex 1 picks a male icon and 2 a female icon, each in gray or white by style; any other
        // code clears the compound drawables.
        if (sex == 1){
            val drawable = if (style == 0) ContextCompat.getDrawable(context, R.drawable.icon_male_gray)
            else ContextCompat.getDrawable(context, R.drawable.icon_male_white)
            // setCompoundDrawables draws with the drawable's own bounds, so a 10dp square is set
            // first; without bounds the icon would not appear.
            drawable?.setBounds(0, 0,  SizeUtils.dp2px(10F),  SizeUtils.dp2px(10F))
            findViewById<AppCompatTextView>(R.id.tv_age).setCompoundDrawables(drawable, null, null, null)
        }
        else if (sex == 2) {
            val drawable = if (style == 0) ContextCompat.getDrawable(context, R.drawable.icon_female_gray)
            else ContextCompat.getDrawable(context, R.drawable.icon_female_white)
            drawable?.setBounds(0, 0,  SizeUtils.dp2px(10F),  SizeUtils.dp2px(10F))
            findViewById<AppCompatTextView>(R.id.tv_age).setCompoundDrawables(drawable, null, null, null)
        }
        else findViewById<AppCompatTextView>(R.id.tv_age).setCompoundDrawables(null, null, null, null)
    }

    /**
     * Same early returns as setData, but here the caller picks the style; MatchHistoryFragment
     * passes 1 for the white look.
     */
    fun bindUser(user: User?, style: Int) {
        user ?: return
        val birthday = user.birthday ?: return
        bindAgeSex(birthday, user.sex, style)
    }
}
