/*
 * What the me tab shows: VIP info, the flag path and the unread visitor count.
 */
package vchat.account.login.contract

import vchat.common.manager.VipManager

interface MineContract {

    interface View {
        fun showVipInfo(vipInfo: VipManager.VipInfo?)

        fun showFlag(flagPath: String)

        fun showVisitorUnreadCount(count: Long)
    }
}
