package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * A gift a user was given, with how many of it.
 */
class ReceiveGift {
    @SerializedName("gift_id")
    var giftId: Long = 0
    var name: String? = null
    var icon: String? = null
    var count: Int = 0
}
