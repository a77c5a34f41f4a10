/*
 * Fills a square media gallery with a user's background items. When there are none, it falls back
 * to a single image of the avatar or a bundled default.
 */
package vchat.common.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import vchat.common.R
import vchat.common.entity.MediaGalleryInfo
import vchat.common.greendao.user.User
import vchat.common.widget.mediagallery.MediaGalleryView

class UserBgPreview(context: Context, attributeSet: AttributeSet?) :
    MediaGalleryView(context, attributeSet) {

    init {
        setRatio(1.0f)
    }

    private fun getDefault(): String {
        // Builds a res-scheme URI whose path is the drawable's numeric resource id, used where an
        // avatar URL would otherwise go.
        return Uri.Builder().scheme("res").path(R.drawable.default_avatar.toString()).build()
            .toString()
    }

    private fun buildMediaList(user: User): ArrayList<MediaGalleryInfo> {
        val bg = user.background_img
        val mediaList = ArrayList<MediaGalleryInfo>()
        // Null or empty backgrounds give one entry with an empty file and type 0.
        if (bg == null || bg.isEmpty()) {
            mediaList.add(
                MediaGalleryInfo(
                    "",
                    if (user.avatar.isNullOrEmpty()) getDefault() else user.avatar,
                    0
                )
            )
        } else {
            bg.forEach {
                // Only types 0 and 1 are kept, with the type passed through. Any other type is
                // dropped, so the list can come back empty.
                when (it.type) {
                    0 -> mediaList.add(MediaGalleryInfo(it.file, it.thumbnail, 0))
                    1 -> mediaList.add(MediaGalleryInfo(it.file, it.thumbnail, 1))
                }
            }
        }
        return mediaList
    }

    fun show(user: User, fragmentManager: FragmentManager) {
        setData(buildMediaList(user), fragmentManager)
    }
}
