/*
 * Shows a user's background media as a two-column grid of square cells. When the user has no
 * backgrounds, it shows the avatar or a bundled default image instead. setUser builds a
 * MediaGalleryInfo list, setData stores it and adds or removes item views until the counts match,
 * and updateItemViews binds child i to entry i. Tapping a cell opens the media gallery on the
 * whole list at that position. Measure and layout mirror UserBgEditLayout, except that every child
 * counts whatever its visibility.
 */
package vchat.contacts.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import vchat.common.entity.MediaGalleryInfo
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.widget.mediagallery.MediaGalleryActivity
import vchat.contacts.R
import java.util.LinkedList

/**
 * Two-column grid previewing the user's background photos and videos, or the avatar when there are none.
 */
class UserBgPreviewForDetail(context: Context, attrs: AttributeSet?) :
    ViewGroup(context, attrs) {
    companion object {
        private val itemMargin = DensityUtil.dip2px(KlCore.getContext(), 8f)

    }

    /**
     * Click handlers read this same list when tapped, so they see the entries from the latest
     * setData.
     */
    private val mediaInfos= ArrayList<MediaGalleryInfo>()

    /**
     * 添加图片view
     */
    private fun addItemView() {
        val layoutId = R.layout.contacts_detail_activity_bg_pic_item
        // The view is inflated without a parent, so the item root's layout params are not applied;
        // onMeasure sizes the children itself.
        addView(LayoutInflater.from(context).inflate(layoutId, null))
    }
    fun setUser(user: User) {
        setData(buildMediaInfos(user))
    }

    /**
     * 生成资源数据
     */
    private fun buildMediaInfos(user: User): Iterable<MediaGalleryInfo> {
        val bgs = user.background_img
        val list = LinkedList<MediaGalleryInfo>()
        // With no backgrounds, a single image entry is built with an empty file. Its thumbnail is
        // the avatar, or the default drawable when the avatar is null or empty.
        if (bgs == null || bgs.isEmpty()) {
            list.add(MediaGalleryInfo("", if (user.avatar.isNullOrEmpty()) {
                getDefault()
            } else {
                user.avatar
            }, MediaGalleryInfo.TYPE_IMAGE))
            LogUtil.debug("mediadebug","头像")

            return list
        }

        for (bg in bgs) {
            when (bg.type) {
                UserBg.TYPE_IMAGE -> {
                    // Inserting at the head reverses the order: backgrounds A, B, C come out as C,
                    // B, A.
                    list.add(0, MediaGalleryInfo(bg.file, bg.thumbnail, MediaGalleryInfo.TYPE_IMAGE))
                    LogUtil.debug("mediadebug","照片" + bg.file + " "+bg.thumbnail)

                }
                UserBg.TYPE_VIDEO -> {
                    list.add(0, MediaGalleryInfo(bg.file, bg.thumbnail, MediaGalleryInfo.TYPE_VIDEO))
                    LogUtil.debug("mediadebug","视频" + bg.file + " "+bg.thumbnail)

                }
                else -> {

                }
            }

            // The list is capped at eight entries; entries of other types are skipped and do not
            // count toward the cap.
            if (list.size >= 8) {
                return list
            }
        }
        return list
    }

    private fun getDefault(): String {
        // Builds a res: URI whose path is the drawable's resource id as a decimal string.
        return Uri.Builder().scheme("res").path(R.drawable.default_avatar.toString()).build().toString()
    }

    /**
     * 更新资源数据
     */
    private fun setData(data: Iterable<MediaGalleryInfo>) {
        this.mediaInfos.clear()
        this.mediaInfos.addAll(data)

        // Example: 5 entries with 7 children gives diff -2, so the children at indices 5 and 6 are
        // removed. Otherwise the existing views are reused.
        val diff = mediaInfos.size - childCount
        var isChanged = false
        if (diff > 0) {
            for (i in 0 until diff) {
                addItemView()
                isChanged = true
            }
        } else if (diff < 0) {
            removeViews(childCount + diff, -diff)
            isChanged = true
        }

        // Layout is requested only when the child count changed; rebinding the same number of
        // cells only reloads the images.
        updateItemViews(isChanged)
    }

    private fun updateItemViews(forceUpdateLayout:Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val faceImageView = child.findViewById<FaceImageView>(R.id.face_image_view)
            val play = child.findViewById<View>(R.id.play)
            val mediaInfo = mediaInfos.getOrNull(i)
            if (mediaInfo?.isVideo == true) {
                play.visibility = View.VISIBLE
            } else {
                play.visibility = View.GONE
            }

            // The thumbnail is preferred, then the file URL; with neither, null is passed to
            // loadImage.
            val url = when {
                !mediaInfo?.thumbnail.isNullOrEmpty() -> mediaInfo?.thumbnail
                !mediaInfo?.videoUrl.isNullOrEmpty() -> mediaInfo?.videoUrl
                else -> null
            }

            LogUtil.debug("mediadebug", url.toString())
            faceImageView.loadImage(url)

            child.setOnClickListener {
                // i is captured per iteration, so each cell opens the gallery at its own position.
                MediaGalleryActivity.start(context, mediaInfos, i)
            }

        }

        if (forceUpdateLayout) {
            requestLayout()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            val left: Int
            val right: Int

            if (i % 2 == 0) {
                left = itemMargin * 2
                right = left + child.measuredWidth
            } else {
                right = (r - l) - itemMargin * 2
                left = right - child.measuredWidth
            }

            val line = i / 2
            val top = itemMargin * line + line * child.measuredHeight
            val bottom = top + child.measuredHeight

            child.layout(left, top, right, bottom)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 宽度
        val width = (MeasureSpec.getSize(widthMeasureSpec) - itemMargin * 5) / 2
        var row = 0

        row = if (childCount % 2 == 0) {
            childCount / 2
        } else {
            childCount / 2 + 1
        }

        val widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The same exact spec is used for width and height, so every cell is a square of the
            // computed width.
            child.measure(widthSpec, widthSpec)
        }

        if (row > 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                width * row + itemMargin * (row - 1))
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
        }
    }
}
