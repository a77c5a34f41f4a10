/*
 * Defines the MVP contract between a two-party call screen and its presenter, along with small
 * holders for chat and gift messages. The View receives the local and remote render views,
 * button-state updates, incoming-call and charge prompts, call-time ticks and operator changes.
 * The Presenter receives user and permission events: answering, starting, hanging up, closing the
 * charge dialog and operator results.
 */
package vchat.video.v2

import vchat.common.call.CallManager
import vchat.common.entity.ChargeInfo
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface FaceVideo2Contract {
    interface View : ForegroundView {
        fun onBindLocaleView(view: android.view.View)
        fun onBindRemoteView(view: android.view.View)
        /**
         * These are the same four values that FaceVideo2OptionView.updateCallState takes to choose
         * its buttons.
         */
        fun updateButtons(isOneOnOne: Boolean, isIncomingCall: Boolean, isAudioOnly: Boolean, price: Long)
        fun onOperatorResult(show: Boolean?, operator: CallManager.CallOperator?)

        fun showIncomingCall(isAudioOnly: Boolean, user: UserBase, price: Long, isOneOnOne: Boolean)
        fun showChargeTip(user: UserBase, chargeInfo: ChargeInfo, isAudioRTC: Boolean)
        fun showChargeDialog(user: UserBase, chargeInfo: ChargeInfo, isAudioRTC: Boolean)
        fun updateCallTime(duration: Long)

        fun onOperatorChanged(audio: Boolean?, operator: CallManager.CallOperator?)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun onPermissionsGranted(afterRequest: Boolean)
        abstract fun onPermissionDialogClosed()
        abstract fun answer(accept: Boolean)
        abstract fun startCall()
        abstract fun hangUp()
        abstract fun onChargeDialogClosed()
        /**
         * Takes the same show/operator pair as View.onOperatorResult.
         */
        abstract fun handleOperatorResult(show: Boolean?, operator: CallManager.CallOperator?)
    }


    /**
     * type is meant to say which payload slot is filled, using the constants below. Nothing in the
     * class checks that it matches the slot that was set.
     */
    class MessageData(messageId: Int, val type: Int, var giftIn: MessageGiftIn? = null, var giftOut: MessageGiftOut? = null, var msgIn: MessageIn? = null,
                      var msgOut: MessageOut? = null, var live: LiveMessage? = null) {
        companion object {
            const val TYPE_MSG_IN = 0
            const val TYPE_MSG_OUT = 1
            const val TYPE_GIFT_IN = 2
            const val TYPE_GIFT_OUT = 3
        }
    }


    /**
     * Only user and money are readable afterwards, because type is a plain constructor parameter
     * and not a property.
     */
    class LiveMessage(var user: UserBase, type: Int, money: Long) {
        val money = money
    }


    class MessageIn(val from: UserBase, val message: CharSequence)

    class MessageGiftIn(val from: UserBase, val giftUrl: String?)

    class MessageGiftOut(val to: UserBase, val giftUrl: String?)

    class MessageOut(val to: UserBase, val message: CharSequence)
}
