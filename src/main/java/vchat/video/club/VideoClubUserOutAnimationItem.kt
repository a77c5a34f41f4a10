/*
 * Fills the shared user animation layout with the leaving user's name through
 * video_club_someone_out. It then runs the base class's startAnimation.
 */
package vchat.video.club

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import vchat.common.greendao.user.UserBase
import vchat.video.R

class VideoClubUserOutAnimationItem(context: Context, attrs: AttributeSet?) : AbsVideoClubLeftInAnimationItem(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.video_club_user_animation_item, this)
    }

    fun showOut(user: UserBase) {
        findViewById<TextView>(R.id.user_title).text =
            resources.getString(R.string.video_club_someone_out, user.showRemarkName)
        startAnimation()
    }
}
