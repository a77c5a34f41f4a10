package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import vchat.common.greendao.user.User

/**
 * A user's name; VIP users' names are gold.
 */
class UserNameView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setUser(user: User, color: Int) {
        text = user.showRemarkName
        setTextColor(if (user.isVip) VIP_COLOR else color)
    }

    companion object {
        const val VIP_COLOR = 0xFFE5A50A.toInt()
    }
}
