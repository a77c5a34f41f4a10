package vchat.common.live

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.LocaleException

/**
 * The live room this user is in: as a guest of a host, or as the host. A room holds its host and at most one
 * guest; the guest pays the room's price in diamonds for each minute.
 */
class LiveShowManager private constructor() {

    class Lookers {
        var number: Int = 0
    }

    /** The server's answer on entering: the room, its channel, the host and the caller's diamonds. */
    class LiveRoom : BaseResponse() {
        @SerializedName("room_id")
        var roomId: Long = 0
        @SerializedName("channel_id")
        var channelId: String = ""
        @SerializedName("rtc_token")
        var rtcToken: String = ""
        var price: Long = 0
        var anchor: User? = null
        var guest: User? = null
        /** When the guest came in (ms), 0 without a guest. */
        @SerializedName("guest_since")
        var guestSince: Long = 0
        /** The coins the host got in this room. */
        var coins: Long = 0
        var lookers: Lookers? = null
        @SerializedName("is_anchor")
        var isAnchor: Boolean = false
        var diamonds: Long = 0
    }

    @Volatile
    private var room: LiveRoom? = null
    @Volatile
    private var coinCount = 0

    fun isInLive(): Boolean = room != null

    fun isAnchor(): Boolean = room?.isAnchor == true

    fun getRoomInfo(): LiveRoom? = room

    fun getLookers(): Lookers? = room?.lookers

    /** Whom this user talks with: the host for a guest, the guest (if any) for the host. */
    fun getTalkUser(): UserBase? {
        val r = room ?: return null
        return if (r.isAnchor) r.guest else r.anchor
    }

    fun setGuest(guest: User?) {
        room?.guest = guest
    }

    /** The diamonds this user has left, as the server last told. */
    fun getPayInfo(): Long = room?.diamonds ?: 0

    fun setPayInfo(diamonds: Long) {
        room?.diamonds = diamonds
    }

    fun getCoinCount(): Int = coinCount

    fun setCoinCount(count: Int) {
        coinCount = count
    }

    /**
     * Enters a host's room (blocking, off the main thread). Errors as LocaleException: 2550 the host is not
     * live, 2551 the room is taken, 2543 this user is in a room already.
     */
    fun enterLiveRoom(roomId: Long) {
        try {
            val entered = RestClient.builder().url("/xchat/live/liveApi/EnterRoom")
                .params("room_id", roomId)
                .build(LiveRoom::class.java).execute()
            coinCount = 0
            room = entered
        } catch (e: RuntimeException) {
            throw if (e is LocaleException) e else LocaleException(e)
        }
    }

    /** Opens the room entered last. */
    fun openLiveRoom() {
        if (room != null) {
            ARouter.getInstance().build("/video/live_show").navigation()
        }
    }

    /** Leaves the room (blocking); the room is forgotten even when the server can't be reached. */
    fun leaveLiveRoom() {
        val r = room ?: return
        room = null
        RestClient.builder().url("/xchat/live/liveApi/LeaveRoom")
            .params("room_id", r.roomId)
            .build(BaseResponse::class.java).execute()
    }

    companion object {
        const val NOT_LIVE = 2550
        const val ROOM_TAKEN = 2551
        const val IN_ROOM = 2543

        @JvmStatic
        val instance = LiveShowManager()
    }
}
