package vchat.common.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import vchat.common.R
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase

/**
 * A round avatar with a dot in its corner while the user is online.
 */
class UserAvatarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val mFaceImageView = FaceImageView(context)
    private val onlineView = View(context)

    init {
        mFaceImageView.asCircle()
        mFaceImageView.setPlaceholder(R.drawable.default_avatar)
        addView(mFaceImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        onlineView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF2ED573.toInt())
            setStroke(DensityUtil.dip2px(context, 2f), 0xFFFFFFFF.toInt())
        }
        onlineView.visibility = View.GONE
        addView(onlineView, LayoutParams(0, 0, Gravity.END or Gravity.BOTTOM))
        setSize(12, 12)
    }

    /** The size of the online dot in dp. */
    fun setSize(w: Int, h: Int) {
        onlineView.layoutParams = LayoutParams(DensityUtil.dip2px(context, w.toFloat()),
            DensityUtil.dip2px(context, h.toFloat()), Gravity.END or Gravity.BOTTOM)
    }

    /** The size of the online dot in dp. */
    fun setIconSize(w: Int, h: Int) = setSize(w, h)

    fun setAvatarUrl(url: String?) {
        mFaceImageView.loadImage(url)
    }

    fun setUser(user: UserBase) {
        mFaceImageView.loadImage(user.thumbnailAvatar)
    }

    /** A gold ring around a VIP's avatar. */
    fun setVip(vip: Boolean) {
        foreground = if (vip) GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(DensityUtil.dip2px(context, 2f), UserNameView.VIP_COLOR)
        } else null
    }

    fun setOnlineUser(user: User) {
        mFaceImageView.loadImage(user.thumbnailAvatar)
        onlineView.visibility = if (user.isOnline) View.VISIBLE else View.GONE
    }

    /** The avatar shows no live mark, so there is nothing to take back when a user's live ends. */
    fun resetLiveStatus() {
    }
}
