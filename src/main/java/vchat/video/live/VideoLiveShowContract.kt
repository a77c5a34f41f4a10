/*
 * Declares the view and presenter contract for a live show screen. The abstract presenter extends
 * ForegroundPresenter and is driven by start, loadCoinRecord, setForeground, close and release. It
 * reports back through view callbacks for user info and cards, coin items and balance, call cost,
 * timer ticks, timeouts, follow state and messages, with showLoading and hideLoading around slow
 * work.
 */
package vchat.video.live

import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.video.club.VideoClubContract
import vchat.video.v2.FaceVideo2Contract

interface VideoLiveShowContract {

    interface View : ForegroundView {

        fun showUserInfo(follow: Boolean, user: UserBase)

        /**
         * The anchor is written as android.view.View because the nested interface View shadows the
         * plain name inside this contract. onBindMaster does the same.
         */
        fun showUserCard(isFriend: Boolean, otherSideInfo: UserBase, anchor: android.view.View, isOtherAnchor: Boolean)

        fun showCoinItems(items: List<VideoClubContract.CoinItem>)

        fun setBalance(coins: Long)

        fun showLoading()
        fun hideLoading()

        fun showCallUser(free: Boolean, otherSideInfo: UserBase?, first_free: Long, realCost: Long)

        fun updateTimer(duration: Long, cost: Long)

        fun onTimeout(loop: Long)

        fun dismissDialog()

        fun showFollowState(friend: Boolean, mainSideInfo: UserBase)

        fun showMessageData(t: FaceVideo2Contract.MessageData)

        fun onBindMaster(view: android.view.View)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun start()
        abstract fun loadCoinRecord()
        abstract fun setForeground(foreground: Boolean)
        abstract fun close()
        abstract fun release()
    }
}
