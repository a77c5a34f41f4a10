/*
 * Custom view that inflates its gift-message layout into itself; showSomeoneGift writes the
 * sender's remark name, gift name and count into that text, then calls the base class's
 * startAnimation.
 */
package vchat.video.club

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.kevin.core.utils.LogUtil
import vchat.common.greendao.user.UserBase
import vchat.video.R

class VideoClubGiftAnimationItem(
    context: Context,
    attrs: AttributeSet?
) : AbsVideoClubLeftInAnimationItem(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.video_club_gift_animation_item, this)
    }

    fun showSomeoneGift(from: UserBase, name: String, count: Int) {
        LogUtil.debug("devlog", "")
        // The format string receives these three arguments in this order.
        findViewById<TextView>(R.id.gift_title).text =
            resources.getString(R.string.video_club_someone_gift, from.showRemarkName, name, count)
        startAnimation()
    }

}
