package vchat.contacts.match.contract

import vchat.common.entity.NightClubConfig
import vchat.common.entity.ProductInfo
import vchat.common.greendao.user.User
import vchat.common.mvp.ForegroundView

/**
 * The night club: its config, the product that speeds matching up, and matching with a host.
 */
interface NightClubContract {

    interface View : ForegroundView {
        fun onNightClubConfig(config: NightClubConfig?)

        /** The night club is closed now. */
        fun onNightClubClosed()

        /** The product that speeds matching up. */
        fun onProductInfo(info: ProductInfo?)

        /** partner: the host matched, null while waiting for one. */
        fun onMatchStarted(partner: User?) {}

        fun onCancelMatchSuccess() {}

        fun onMatchFailed(message: String?) {}
    }
}
