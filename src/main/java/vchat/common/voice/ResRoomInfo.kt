/*
 * Gson fills this class from the server's snake_case JSON, and toRoomInfo turns it into the app's
 * RoomInfo. Null ids, token and tag picture become empty strings, and a null owner becomes a new
 * RoomUser. Each 0/1 int flag becomes a boolean that is true only for 1, so 0 and 2 both give
 * false.
 */
package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.entity.RoomUser
import vchat.common.entity.WebLink

/**
 * A room as the server sends it, in the room list and in the answers holding one room.
 */
class ResRoomInfo {
    @SerializedName("room_id")
    var roomId: Long = 0
    @SerializedName("rongyun_id")
    var rongyunId: String? = null
    @SerializedName("voice_token")
    var voiceToken: String? = null
    var owner: RoomUser? = null
    @SerializedName("room_name")
    var roomName: String? = null
    var announcement: String? = null
    var category: Int = 0
    @SerializedName("tag_url")
    var tagUrl: String? = null
    @SerializedName("online_num")
    var onlineNum: Int = 0
    @SerializedName("is_ad")
    var isAd: Int = 0
    @SerializedName("is_heart_room")
    var isHeartRoom: Int = 0
    @SerializedName("item_type")
    var itemType: Int = 0
    @SerializedName("mic_open")
    var micOpen: Int = 0
    var locked: Int = 0
    @SerializedName("web_link")
    var webLink: WebLink? = null
    var game: Adventure? = null
    @SerializedName("wheel_info")
    var wheelInfo: WheelInfo? = null
    var seats: List<ResSeatInfo> = emptyList()

    @JvmOverloads
    fun toRoomInfo(seats: List<SeatInfo> = this.seats.map {
        SeatInfo(it.seatId, it.micStatus, it.openStatus, it.status, it.user)
    }): RoomInfo {
        // hot, support and diamond are not set here and stay 0 until updateStats or syncDetail
        // runs on the result.
        val info = RoomInfo(roomId, rongyunId ?: "", voiceToken ?: "", owner ?: RoomUser(), seats)
        info.roomName = roomName
        info.announcement = announcement
        info.category = category
        info.tagUrl = tagUrl ?: ""
        info.onlineNum = onlineNum
        info.isAd = isAd == 1
        info.isHeartRoom = isHeartRoom == 1
        info.itemType = itemType
        info.micOpen = micOpen == 1
        info.locked = locked == 1
        info.webLink = webLink
        info.game = game
        info.wheelInfo = wheelInfo
        return info
    }
}
