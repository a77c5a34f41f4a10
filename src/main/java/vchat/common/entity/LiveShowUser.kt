package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * The host of a live room as the live list shows it.
 */
class LiveShowUser {
    @SerializedName("user_id")
    var userId: Long = 0
    var nickname: String = ""
    var avatar: String = ""
    @SerializedName("thumbnail_avatar")
    var thumbnailAvatar: String = ""
    var age: Int? = null
    /** 1 male, 2 female. */
    var sex: Int? = null
    /** The country flag's url. */
    var flag: String = ""

    /** The preview has ended for this host: a blurred cover stands in for the video. */
    @Transient
    var isBlur: Boolean = false
}
