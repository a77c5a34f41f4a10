package vchat.common.entity

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse

/**
 * The night club: whether it is open now, its hours, and the product that speeds matching up.
 */
class NightClubConfig : BaseResponse() {
    var open: Boolean = false

    @SerializedName("open_time")
    var openTime: String = ""

    @SerializedName("speedup_product_id")
    var speedupProductId: Long = 0
}
