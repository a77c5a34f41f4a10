package vchat.common.entity

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse

/**
 * The live room of a host: its stream, the price per minute in diamonds and the room id.
 */
class LiveRoomInfo : BaseResponse() {
    @SerializedName("room_id")
    var roomId: Long = 0

    var price: Long = 0

    @SerializedName("video_stream_url")
    var videoStreamUrl: String = ""
}
