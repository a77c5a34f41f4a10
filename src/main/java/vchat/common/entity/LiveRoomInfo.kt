package vchat.common.entity

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse

/**
 * The live room of a host: its stream, the price per minute in diamonds, the room id, the host and whether a
 * guest is with the host now.
 */
class LiveRoomInfo : BaseResponse() {
    @SerializedName("room_id")
    var roomId: Long = 0

    var price: Long = 0

    @SerializedName("video_stream_url")
    var videoStreamUrl: String = ""

    /** The host, as the live list shows it. */
    var creator: LiveShowUser? = null

    /** The host is with a guest now. */
    @SerializedName("is_busy")
    var isBusy: Boolean = false
}
