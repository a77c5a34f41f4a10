/*
 * Visitor screen callbacks: visitors with a blur flag, an error state and a VIP expiry dialog.
 */
package vchat.account.login.contract

import vchat.common.greendao.user.Visitor

interface VisitorsContract {

    interface View {
        fun showVisitors(users: List<Visitor>, showBlur: Boolean)

        fun showErrorState()

        fun showVipExpireDialog()
    }
}
