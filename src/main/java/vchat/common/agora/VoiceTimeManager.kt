package vchat.common.agora

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.ServerTimeManager
import org.greenrobot.eventbus.EventBus

/**
 * The hours in which the voice rooms are open. Outside them the rooms tab shows a count down to the
 * next opening and an entry (my income, boutique or the hourly ranking).
 */
class VoiceTimeManager private constructor() {

    companion object {
        const val TYPE_RANKING = 0
        const val TYPE_MY_INCOME = 1
        const val TYPE_BOUTIQUE = 2

        @JvmStatic
        val instance = VoiceTimeManager()
    }

    internal class Res : BaseResponse() {
        @SerializedName("start_time")
        var startTime: Long = 0
        @SerializedName("end_time")
        var endTime: Long = 0
        var type: Int = 0
        @SerializedName("svga_url")
        var svgaUrl: String = ""
    }

    /** One reading of the window: server times of its start and end. */
    class TimeObj(private val startTime: Long, private val endTime: Long, private val type: Int, val svgaUrl: String) {
        private var now = ServerTimeManager.getInstance().serverTime

        /** Reads the clock again. */
        fun reset() {
            now = ServerTimeManager.getInstance().serverTime
        }

        val isActive: Boolean
            get() {
                reset()
                return now in startTime until endTime
            }

        /** Milliseconds until the window opens (while closed) or closes (while open); 0 once it has ended. */
        val remainMillis: Long
            get() = maxOf(0L, if (now < startTime) startTime - now else endTime - now)

        fun type(): Int = type
    }

    @Volatile
    var timeObj: TimeObj? = null
        private set

    /** Reads the window from the server (blocking). */
    fun createTimeObj(): TimeObj {
        val res = RestClient.builder()
            .url("/xchat/voiceRoom/voiceRoomApi/GetVoiceTime")
            .build(Res::class.java)
            .execute()
        val obj = TimeObj(res.startTime, res.endTime, res.type, res.svgaUrl)
        timeObj = obj
        return obj
    }

    /** The server said the window opened. */
    fun start() {
        EventBus.getDefault().post(VoiceTimeEvent(2))
    }

    /** The window closed while in a room. */
    fun stop() {
        timeObj = null
        EventBus.getDefault().post(VoiceTimeEvent(3))
    }
}
