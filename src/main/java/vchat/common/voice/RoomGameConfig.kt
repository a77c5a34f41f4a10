/*
 * Gson fills these nested classes from the server's JSON. adventure stays null when the answer has
 * none, while the nested title, info, gift and rules start as empty values, so missing keys read
 * as blank.
 */
package vchat.common.voice

import com.google.gson.annotations.SerializedName

/**
 * The room games' settings as the server gives them.
 */
class RoomGameConfig {
    var adventure: AdventureConfig? = null

    class AdventureConfig {
        var title: String = ""
        var info: Info = Info()
        var gift: Gift = Gift()
        var rules: String = ""
    }

    class Info {
        var content: String = ""
    }

    class Gift {
        @SerializedName("gift_id")
        var giftId: Long = 0
        @SerializedName("gift_url")
        var giftUrl: String = ""
        @SerializedName("gift_price")
        var giftPrice: Int = 0
    }
}
