package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * What a lure offers the user.
 */
class LureInfo {
    /** The product offered. */
    var product: ProductInfo? = null

    /** The hosts shown on the offer's cards. */
    @SerializedName("cover_users")
    var coverUsers: List<LureCoverUsers>? = null

    /** A user online now, as the online list shows them. */
    class OnlineUser(
        val userId: Long,
        val nickname: String?,
        val avatar: String?
    )
}
