/*
 * The IM listener is added in attachView and removed in detachView, so received free gifts become
 * FreeGiftEvents only while a view is attached. Both send methods go through send, which hands
 * RongyunUtily the content. When the send succeeds, it shows a MessageData built by the caller's
 * lambda from the sent message's id. onMessageReceived filters incoming text the screen passes in,
 * and loadGiftList fetches GetGiftList through an ExecPresenter.Exec.
 */
package vchat.video.presenter

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import io.rong.message.TextMessage
import org.greenrobot.eventbus.EventBus
import vchat.common.entity.GiftBean
import vchat.common.event.FreeGiftEvent
import vchat.common.event.GetMessageEvent
import vchat.common.greendao.user.UserBase
import vchat.common.im.RongyunUtily
import vchat.common.im.bean.DisplayConversation
import vchat.common.im.bean.DisplayMessage
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.widget.CommonToast
import vchat.video.contract.VideoMsgContract
import vchat.video.v2.FaceVideo2Contract

/**
 * The chat of a call, a date or a live room: text messages and free gifts to and from the partner by IM,
 * and the list of free gifts. A received free gift is posted as FreeGiftEvent.
 */
class VideoMsgPresenter : ForegroundPresenter<VideoMsgContract.View>() {

    class GiftList : BaseResponse() {
        var list: ArrayList<GiftBean>? = null
    }

    private val freeGifts = RongyunUtily.IReceiveListener { message, _ ->
        val gift = message.content as? FreeGiftEvent.FreeGift ?: return@IReceiveListener
        EventBus.getDefault().post(FreeGiftEvent(message.senderUserId, gift))
    }

    override fun attachView(view: VideoMsgContract.View?) {
        super.attachView(view)
        RongyunUtily.getInstance().addReceiveListener(freeGifts)
    }

    override fun detachView() {
        RongyunUtily.getInstance().removeReceiveListener(freeGifts)
        super.detachView()
    }

    fun sendTextMessage(text: String, ryId: String, user: UserBase) {
        send(ryId, TextMessage.obtain(text)) {
            // The shown outgoing message uses the id IM gave the sent message, with this user as
            // the sender.
            FaceVideo2Contract.MessageData(it.messageId, FaceVideo2Contract.MessageData.TYPE_MSG_OUT,
                msgOut = FaceVideo2Contract.MessageOut(user, text))
        }
    }

    fun sendGiftMessage(ryId: String, user: UserBase, giftUrl: String, effectUrl: String?) {
        // Sends the same content type that freeGifts turns into events when received, and shows
        // the gift's picture as an outgoing gift.
        send(ryId, FreeGiftEvent.FreeGift(giftUrl, effectUrl)) {
            FaceVideo2Contract.MessageData(it.messageId, FaceVideo2Contract.MessageData.TYPE_GIFT_OUT,
                giftOut = FaceVideo2Contract.MessageGiftOut(user, giftUrl))
        }
    }

    /** A received text message is shown when the partner sent it. */
    fun onMessageReceived(event: GetMessageEvent, partner: UserBase?) {
        val message = event.message ?: return
        val text = message.content as? TextMessage ?: return
        // Outgoing copies and messages from anyone other than the partner's IM id are dropped, as
        // is everything when no partner is known.
        if (partner == null || message.messageDirection != DisplayMessage.DisplayMessageDirection.RECEIVE
            || message.senderUserId != partner.ryId) {
            return
        }
        view?.showMessageData(FaceVideo2Contract.MessageData(message.messageId, FaceVideo2Contract.MessageData.TYPE_MSG_IN,
            msgIn = FaceVideo2Contract.MessageIn(partner, text.content)))
    }

    /** The gifts of a kind (7: the free gifts of calls). */
    fun loadGiftList(type: Int) {
        exec(object : ExecPresenter.Exec<GiftList>() {
            override fun doInBackground(): GiftList {
                return RestClient.builder().url("/xchat/video/videoApi/GetGiftList")
                    .params("type", type)
                    .build(GiftList::class.java).execute()
            }

            override fun onSuccess(result: GiftList) {
                // The list may be null and is passed on as it is.
                view?.showGiftList(result.list)
            }
        })
    }

    /** Sends by IM; the sent message is shown (the callbacks come on the main thread). */
    private fun send(ryId: String, content: io.rong.imlib.model.MessageContent, shown: (DisplayMessage) -> FaceVideo2Contract.MessageData) {
        RongyunUtily.getInstance().sendMessage(DisplayConversation.DisplayConversationType.PRIVATE, ryId, content,
            object : RongyunUtily.RongMessageCallback {
                override fun onAttached(message: Any?) {
                }

                override fun onSuccess(message: Any?) {
                    // Only a DisplayMessage result is shown; anything else leaves the sent message
                    // off the screen.
                    val sent = message as? DisplayMessage ?: return
                    view?.showMessageData(shown(sent))
                }

                override fun onError(message: Any?, errorCode: Any?) {
                    // The error code's text is shown as the toast, or "null" when none is given.
                    CommonToast.show(errorCode.toString())
                }
            })
    }
}
