package vchat.contacts.match.contract

import vchat.common.entity.RecommendUser
import vchat.common.entity.response.MatchData
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

/**
 * The match cards: a round of recommended users, liked or passed one by one, then a count down to the next.
 */
interface MatchContract {

    interface View : ForegroundView {
        /** A new round, from its first card. */
        fun showMatchData(matchData: MatchData)

        /** The round already seen to its end: its count down page. */
        fun showLastPageData(matchData: MatchData)

        fun showNetworkError()

        /** The server refused the round. */
        fun showLoadFailed()

        fun onVipInfo(info: VipManager.VipInfo?)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        /** [force]: fetch a round even when the one seen to its end is still running. */
        abstract fun loadMatchData(force: Boolean)

        /** Loads the lure offer that goes among the cards. */
        abstract fun initData()

        /** The VIP state and diamonds now; polling them starts again. */
        abstract fun refreshMatch()

        abstract fun onPageChanged()

        abstract fun pausePolling()

        abstract fun ignoreUser(user: RecommendUser)

        abstract fun likeUser(user: RecommendUser)

        /** Loads the lure offer's product again. */
        abstract fun loadProductInfo()

        /** The lure offer, when there is one. */
        abstract fun getCoverUser(): Any?
    }
}
