/*
 * Runs the opening step of the call screen. It sets up the video manager for this channel, reads
 * the current call operator, and picks a path from the operator's caller, accepted and price
 * flags. Preview and join calls run in the calling coroutine, and view updates switch to
 * ExecPresenter.mainDispatcher. Only the final path joins the channel and calls onCallJoined.
 */
package vchat.video.v2

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.withContext
import vchat.common.call.CallManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.StorageContext

internal suspend fun FaceVideo2Presenter.startFlow(context: StorageContext) {
    videoChatManager.setup(channelId(), channelType())

    // The operator is logged before the null check, so a missing operator logs as "null".
    val operator = CallManager.getInstance().callOperator.also {
        LogUtil.info("jordan_call", "$it")
    }

    if (operator != null) {
        if (!operator.isCaller && !operator.isAccepted) {
            // Callee has not accepted yet: show the call screen without joining
            if (!operator.isAudioOnly) {
                videoChatManager.startPreview()
            }
            withContext(ExecPresenter.mainDispatcher) {
                if (!operator.isAudioOnly) {
                    view?.onBindLocaleView(videoChatManager.createVideoByUid(context.uid))
                }
                // The last argument is false here and in the paid path, and true only after
                // joining below.
                view?.showIncomingCall(operator.isAudioOnly, operator.remoteUser, operator.price, false)
            }
        } else if (!operator.isCaller && operator.isAccepted && operator.price > 0) {
            //付费视频
            LogUtil.info("jordan_call", "show fee dialog")
            // Only an accepted callee with a price above zero reaches this path, e.g. price 5.
            // With price 0, the same callee takes the join path below instead.
            if (!operator.isAudioOnly) {
                videoChatManager.startPreview()
            }
            withContext(ExecPresenter.mainDispatcher) {
                if (!operator.isAudioOnly) {
                    view?.onBindLocaleView(videoChatManager.createVideoByUid(context.uid))
                }
                view?.showIncomingCall(operator.isAudioOnly, operator.remoteUser, operator.price, false)
                view?.updateButtons(false, operator.isCaller, operator.isAudioOnly, operator.price)
                view?.showChargeTip(
                    operator.remoteUser,
                    operator.chargeInfo,
                    operator.isAudioOnly
                )
            }
        } else {
            videoChatManager.enableVideo(true)
            videoChatManager.enableAudio(true)
            // Joins operator.channel with an empty third argument and the storage uid narrowed to
            // Int; the result is only logged.
            val join = videoChatManager.joinChannel(
                null,
                operator.channel,
                "",
                context.uid.toInt()
            )
            LogUtil.info("jordan_call", "join=$join")
            if (!operator.isAudioOnly) {
                videoChatManager.startPreview()
                LogUtil.info("jordan_call", "startPreview=$join")
            }

            withContext(ExecPresenter.mainDispatcher) {
                if (!operator.isAudioOnly) {
                    view?.onBindLocaleView(videoChatManager.createVideoByUid(context.uid))
                }
                view?.showIncomingCall(operator.isAudioOnly, operator.remoteUser, operator.price, true)
            }

            // This runs after the main-thread block returns, so the joined screen is already shown
            // when onCallJoined gets the caller flag.
            onCallJoined(operator.isCaller)
        }
    } else {
        withContext(ExecPresenter.mainDispatcher) {
            LogUtil.info("jordan_call", "")
            // The operator is null on this path, so the view receives false together with null.
            view?.onOperatorResult(false, operator)
        }
    }
}
