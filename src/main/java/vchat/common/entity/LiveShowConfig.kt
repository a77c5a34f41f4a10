package vchat.common.entity

import com.innotech.deercommon.bean.base.BaseResponse

/**
 * Whether going live is open.
 */
class LiveShowConfig : BaseResponse() {
    var enable: Boolean = false
}
