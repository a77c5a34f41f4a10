package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.entity.RoomUser

/**
 * A room's heart wheel: the users on it and, once drawn, the winner.
 */
class WheelInfo {
    @SerializedName("wheel_id")
    var wheelId: Long = 0
    var users: List<RoomUser> = emptyList()
    var winner: RoomUser? = null
}
