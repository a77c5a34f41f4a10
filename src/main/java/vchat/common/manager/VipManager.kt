package vchat.common.manager

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient

/**
 * The user's VIP state and diamond balance, as the server holds them. getVipInfo asks the server and
 * blocks, so it runs off the main thread; info keeps the last answer.
 */
class VipManager private constructor() {

    @Volatile
    var info: VipInfo? = null
        private set

    @Throws(Exception::class)
    fun getVipInfo(): VipInfo? {
        if (!UserManager.getInstance().isLogin) {
            return null
        }
        val fresh = RestClient.builder()
            .url("/xchat/paycenter/payCenterApi/GetVipInfo")
            .build(VipInfo::class.java)
            .execute()
        info = fresh
        return fresh
    }

    class VipInfo : BaseResponse() {
        /** The user this VIP state is of. */
        @SerializedName("id")
        var id: Long = 0

        @SerializedName("is_vip")
        private var is_vip: Int = 0

        @SerializedName("diamonds")
        private var diamonds: Long = 0

        /** The days of VIP left. */
        @SerializedName("remain_days")
        var remainDays: Int = 0

        /** 1 when the VIP has run out. */
        @SerializedName("vip_type")
        var vipType: Int = 0
        /** 1 when the VIP has run out since the user was last told. */
        @SerializedName("expire_state")
        var expireState: Int = 0

        val isVip: Boolean
            get() = is_vip == 1

        fun getDiamonds(): Long = diamonds
    }

    companion object {
        private val INSTANCE = VipManager()

        @JvmStatic
        fun getInstance(): VipManager = INSTANCE
    }
}
