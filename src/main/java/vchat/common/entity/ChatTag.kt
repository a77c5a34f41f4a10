package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * A chat tag: its name and icon, and the automatic replies it offers.
 */
class ChatTag {
    var id: Long = 0
    var name: String? = null
    var icon: String? = null

    @SerializedName("list_tips")
    var listTips: String = ""

    @SerializedName("auto_list")
    var auto_list: List<String> = emptyList()
}
