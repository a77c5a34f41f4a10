/*
 * Asks the server to mark the user's visitors read, then broadcasts the ids it reports. When the
 * reply lists any ids, run posts them once as a VisitorChangeEvent. Any exception ends the run
 * with nothing posted.
 */
package vchat.account.login.view

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import org.greenrobot.eventbus.EventBus
import vchat.common.event.VisitorChangeEvent

/**
 * Run when the visitor list closes: every visitor now counts as seen.
 */
class OnDestroyTask : Runnable {

    class ReadIds : BaseResponse() {
        @SerializedName("read_ids")
        var ids: List<Long> = emptyList()
    }

    override fun run() {
        try {
            val read = RestClient.builder()
                .url("/xchat/user/userApi/ReadVisitors")
                .build(ReadIds::class.java)
                .execute()
            // toSet drops duplicate ids, and an empty list posts no event.
            if (read.ids.isNotEmpty()) {
                EventBus.getDefault().post(VisitorChangeEvent(read.ids.toSet()))
            }
        } catch (e: Exception) {
        }
    }
}
