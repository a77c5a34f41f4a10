package vchat.common.entity.response

import vchat.common.greendao.user.UserBase

/** A page of the spender list: paid diamond orders, the latest first. */
class PayListResponse {
    /** 1: more pages follow. */
    var has_next_page: Int = 0
    /** The pay time of the page's last order, where the next page starts. */
    var last_pay_time: Long = 0
    var list: List<Bean>? = null

    class Bean {
        var user: UserBase? = null
        var buy_diamond: Long = 0
        /** Seconds. */
        var pay_time: Long = 0
    }
}
