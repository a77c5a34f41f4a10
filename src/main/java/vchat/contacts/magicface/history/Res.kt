/*
 * Reply for a magic face history page: its faces plus the has_more and start_id values, defaulting
 * to empty or 0.
 */
package vchat.contacts.magicface.history

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse

class Res : BaseResponse() {
    val list: List<MagicFaceHistoryContract.MagicFace> = emptyList()

    @SerializedName("has_more")
    val hasMore: Int = 0

    @SerializedName("start_id")
    val startId: Long = 0
}
