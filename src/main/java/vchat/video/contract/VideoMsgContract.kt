/*
 * Declares what a video message screen must display: message data, notices, the coin count and a
 * gift list that may be null.
 */
package vchat.video.contract

import vchat.common.entity.GiftBean
import vchat.common.mvp.ForegroundView
import vchat.video.v2.FaceVideo2Contract

interface VideoMsgContract {
    interface View : ForegroundView {
        fun showMessageData(data: FaceVideo2Contract.MessageData)

        fun showNotice(message: String)
        fun showCoinCount(coinCount: Int)

        fun showGiftList(gifts: ArrayList<GiftBean>?)
    }
}
