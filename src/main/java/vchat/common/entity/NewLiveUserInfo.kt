package vchat.common.entity

import com.innotech.deercommon.bean.base.BaseResponse
import vchat.common.greendao.user.User

/**
 * The users who are live now.
 */
class NewLiveUserInfo : BaseResponse() {
    var list: List<User>? = null
}
