package vchat.video.v2

import vchat.common.call.CallManager
import vchat.common.entity.ChargeInfo
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundView

interface FaceVideo2Contract {
    /**
     * Implemented by the call screen. Local and remote video views and call state updates are
     * pushed in through these methods.
     */
    interface View : ForegroundView {
        fun onBindLocaleView(view: android.view.View)
        fun onBindRemoveView(view: android.view.View)
        fun updateButtons(isOneOnOne: Boolean, isIncomingCall: Boolean, isAudioOnly: Boolean, price: Long)
        fun onOperatorResult(show: Boolean?, operator: CallManager.CallOperator?)

        fun showIncomingCall(isAudioOnly: Boolean, user: UserBase, price: Long, isOneOnOne: Boolean)
        fun showChargeTip(user: UserBase, chargeInfo: ChargeInfo, isAudioRTC: Boolean)
        fun showChargeDialog(user: UserBase, chargeInfo: ChargeInfo, isAudioRTC: Boolean)
        fun updateCallTime(duration: Long)

        fun onOperatorChanged(audio: Boolean?, operator: CallManager.CallOperator?)
    }


    /**
     * messageId is a plain constructor parameter and is not kept as a property.
     */
    class MessageData(messageId: Int, val type: Int, var giftIn: MessageGiftIn? = null, var giftOut: MessageGiftOut? = null, var msgIn: MessageIn? = null,
                      var msgOut: MessageOut? = null, var live: LiveMessage? = null)


    /**
     * type is taken but not stored. money is read-only while user can be reassigned.
     */
    class LiveMessage(var user: UserBase, type: Int, money: Long) {
        val money = money
    }


    class MessageIn(val from: UserBase, val message: CharSequence)

    class MessageOut(val to: UserBase, val message: CharSequence)
}
