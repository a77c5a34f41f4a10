/*
 * On a background thread it sends SaveUserSource with the user id as slave_id, the source code and
 * the common params, and on success it only logs.
 */
package vchat.contacts.model

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.rxtools.RxTools
import com.kevin.core.utils.LogUtil
import java.util.WeakHashMap
import vchat.common.util.ParamsUtils

/**
 * Tells the server how the owner came upon a user (e.g. 1 = found by search).
 */
class SaveUserSourceTask(private val uid: Long, private val source: Int) : RxTools.IRxNewThread<Boolean> {

    override fun doInBackground(call: Any?): Boolean {
        val map = WeakHashMap<String, Any>()
        map["slave_id"] = uid
        map["source"] = source
        ParamsUtils.addCommonParams(map)
        RestClient.builder()
            .url("/xchat/user/userApi/SaveUserSource")
            .params(map)
            .build(BaseResponse::class.java)
            .execute()
        // Reached only when execute does not throw; the value is not used beyond the log.
        return true
    }

    override fun onResult(t: Boolean) {
        LogUtil.debug("jdoe", "user source saved $uid $source")
    }
}
