/*
 * Declares the contract between a video club screen and its presenter. The View interface lists
 * the display callbacks the presenter can call, and the Presenter base class lists the user and
 * lifecycle events the screen passes to it. Presenter extends ForegroundPresenter typed on this
 * View, so any subclass works against these callbacks.
 */
package vchat.video.club

import com.google.gson.annotations.SerializedName
import vchat.common.entity.GiftBean
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

object VideoClubContract {

    interface View : ForegroundView {
        fun clearList()
        fun showEmpty()
        fun showMaster(master: UserBase)
        fun showSomeoneGift(user: UserBase, content: String, type: Int)
        fun hideGuest(visible: Boolean)
        fun showCoin(value: Long)
        /**
         * Takes coin records and gift beans as two separate lists, and CoinItem below is the
         * element type of the first.
         */
        fun showCoinAndGifts(coins: List<CoinItem>, gifts: List<GiftBean>)
        fun onBindMaster(view: android.view.View)
        fun finishClub()
        fun dismissDialog()
        fun showCountdown(second: Long)
        fun setMuted(isMuted: Boolean)

        /**
         * 更新用户状态
         * @param hasMic true显示有麦和禁止焦距label，false显示无麦label
         */
        fun updateUserStatus(hasMic: Boolean, user: UserBase)

        fun updateUserView(isMine: Boolean, user: UserBase, view: android.view.View, state: Boolean)

        /**
         * 更新Master状态
         * @param isMaster true表示是Master自己，false表示不是
         * @param user 有麦用户或者主播自己
         * @param hasMic true表示有麦，false表示没麦
         */
        fun updateMasterState(isMaster: Boolean, user: UserBase?, mute: Long, hasMic: Int)
    }

    /**
     * Gson fills each field from the JSON key named in its SerializedName, so the Kotlin property
     * names can change without breaking parsing.
     */
    data class CoinItem(
        @SerializedName("user") val user: User,
        @SerializedName("x_coin") val xCoin: Long,
        @SerializedName("from_type") val fromType: Int,
        @SerializedName("create_at") val createAt: Long
    )

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun onViewCreated()
        abstract fun onPermissionGranted()
        abstract fun onPriceClick()
        abstract fun onCoinClick()
        abstract fun onClose()
        abstract fun setForeground(foreground: Boolean)

        /** clicked: the recharge button was tapped; false: a payment went through. */
        abstract fun onRechargeResult(clicked: Boolean)
        abstract fun onRechargeDialogDismiss()
    }
}
