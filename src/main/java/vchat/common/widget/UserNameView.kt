/*
 * Shows a user's remark name. setUser turns it gold only for a User whose isVip is true. bindUser
 * makes the same call.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase

/**
 * A user's name; VIP users' names are gold.
 */
class UserNameView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun setUser(user: UserBase, color: Int) {
        text = user.showRemarkName
        // A UserBase that is not a User, or an isVip that is not true, gets the given color.
        setTextColor(if ((user as? User)?.isVip == true) VIP_COLOR else color)
    }

    fun bindUser(user: UserBase, color: Int) = setUser(user, color)

    fun showVip() {
        setTextColor(VIP_COLOR)
    }

    companion object {
        /**
         * UserAvatarView uses the same colour for its VIP ring.
         */
        const val VIP_COLOR = 0xFFE5A50A.toInt()
    }
}
