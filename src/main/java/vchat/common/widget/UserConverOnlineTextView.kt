/*
 * Lays out a circular 36dp avatar with a green online label 6dp to its right, both centred
 * vertically in a horizontal row. setLiveUser loads the user's thumbnail. It shows the label only
 * while the user is online.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import vchat.common.R
import vchat.common.entity.RecommendUser

/**
 * A match card's round avatar with "Online" beside it while the user is online.
 */
class UserConverOnlineTextView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val avatar = FaceImageView(context)
    private val onlineText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        avatar.asCircle()
        avatar.setPlaceholder(R.drawable.default_avatar)
        // dip2px turns dp into pixels for the screen's density.
        val size = DensityUtil.dip2px(context, 36f)
        addView(avatar, LayoutParams(size, size))
        onlineText.setText(R.string.card_online)
        onlineText.setTextColor(0xFF2ED573.toInt())
        onlineText.setPadding(DensityUtil.dip2px(context, 6f), 0, 0, 0)
        addView(onlineText)
    }

    fun setLiveUser(user: RecommendUser) {
        avatar.loadImage(user.thumbnailAvatar)
        // GONE rather than INVISIBLE, so an offline user's row shrinks to the avatar alone.
        onlineText.visibility = if (user.isOnline) View.VISIBLE else View.GONE
    }
}
