package vchat.common.entity

import java.io.Serializable

/**
 * A page of a media gallery: a picture (shown from [thumbnail], else from [videoUrl]) or a video at
 * [videoUrl] with [thumbnail] as its cover.
 */
class MediaGalleryInfo(val videoUrl: String?, val thumbnail: String?, val type: Int) : Serializable {

    val isVideo: Boolean
        get() = type == TYPE_VIDEO

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
    }
}
