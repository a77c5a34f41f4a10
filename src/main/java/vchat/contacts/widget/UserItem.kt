/*
 * Binds a User to a contact row: name, level, VIP badge, avatar, signature, detail line and up to
 * three background previews. bind must run before the row is measured, because updatePreviews sets
 * hasPreviews. onMeasure reads that flag to force one of two fixed heights. Tapping a preview cell
 * opens the media gallery over all of the user's image and video backgrounds.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil
import vchat.common.entity.MediaGalleryInfo
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserDetailView
import vchat.common.widget.UserNameView
import vchat.common.widget.main.MyLevelView
import vchat.common.widget.mediagallery.MediaGalleryActivity
import vchat.contacts.R

/**
 * Contact list item; grows taller when the user shows background previews.
 */
class UserItem(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    companion object {
        private val collapsedHeight = DensityUtil.dip2px(KlCore.getContext(), 96f)
        /**
         * The expanded height adds one UserPhotoItem width, enough for a row of its square cells.
         */
        private val expandHeight = DensityUtil.dip2px(KlCore.getContext(), 103f) + UserPhotoItem.getItemWidth()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.contacts_home_item_user_in, this)
        // The avatar size is set once at construction; bind does not change it.
        findViewById<UserAvatarView>(R.id.header).setSize(22, 22)
    }

    fun bind(user: User, tag: String?) {
        findViewById<UserNameView>(R.id.name).setText(user.showRemarkName)
        // The colour argument is the opaque ARGB value 0xFF212121 converted to a signed Int.
        findViewById<UserNameView>(R.id.name).setUser(user, 0xFF212121.toInt())

        findViewById<MyLevelView>(R.id.my_level_view).setMyLevel(user.level)

        if (user.isVip) {
            findViewById<AppCompatImageView>(R.id.vip_logo).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.vip_logo).visibility = View.GONE
        }

        findViewById<UserAvatarView>(R.id.header).setOnlineUser(user)
        findViewById<TextView>(R.id.sign).text = user.profile_order

        findViewById<UserDetailView>(R.id.detail).bindUser(user, tag)

        updatePreviews(user)
    }

    private var hasPreviews = false

    private fun updatePreviews(user: User) {
        // 预览图
        val preview = if (user.home_background > 0 && user.background_img.isNotEmpty()) {
            user.background_img
        } else {
            null
        }

        hasPreviews = preview != null

        // The media list is rebuilt at tap time from the user bound here. A null list, meaning no
        // backgrounds, makes the tap do nothing.
        val go: (index: Int) -> Unit = {
            val medias = buildMediaInfos(user)
            if (medias != null) {
                MediaGalleryActivity.start(context, medias, it)
            }
        }

        findViewById<UserPhotoItem>(R.id.preview_0).setOnClickListener { go(0) }
        findViewById<UserPhotoItem>(R.id.preview_1).setOnClickListener { go(1) }
        findViewById<UserPhotoItem>(R.id.preview_2).setOnClickListener { go(2) }

        findViewById<UserPhotoItem>(R.id.preview_0).bindPreview(preview?.getOrNull(0), 0)
        findViewById<UserPhotoItem>(R.id.preview_1).bindPreview(preview?.getOrNull(1), 0)
        // The third cell shows how many backgrounds lie beyond three: five backgrounds give "+2",
        // while three or fewer give 0 and no counter.
        findViewById<UserPhotoItem>(R.id.preview_2).bindPreview(preview?.getOrNull(2),
            maxOf((preview?.size ?: 0) - 3, 0))
    }

    /**
     * Unlike the detail grid, this list keeps the original order and has no cap. Gallery index n
     * therefore matches background n when every background is an image or a video.
     */
    private fun buildMediaInfos(user: User): ArrayList<MediaGalleryInfo>? {
        val bgs = user.background_img
        if (bgs == null || bgs.isEmpty()) {
            return null
        }

        val list = ArrayList<MediaGalleryInfo>()

        for (bg in bgs) {
            when (bg.type) {
                UserBg.TYPE_IMAGE -> {
                    list.add(MediaGalleryInfo(bg.file, bg.thumbnail, MediaGalleryInfo.TYPE_IMAGE))
                }
                UserBg.TYPE_VIDEO -> {
                    list.add(MediaGalleryInfo(bg.file, bg.thumbnail, MediaGalleryInfo.TYPE_VIDEO))
                }
            }
        }

        return list
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Super measures the children with the incoming specs first. The height is then overridden
        // with a fixed value, ignoring heightMeasureSpec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (hasPreviews) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                expandHeight)
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                collapsedHeight)
        }
    }

}
