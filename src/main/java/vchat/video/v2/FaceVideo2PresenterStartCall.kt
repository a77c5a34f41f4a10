/*
 * Starts the current call operator, turns on video and audio, and joins operator.channel with the
 * storage uid narrowed to Int. It then logs the join result and calls onCallJoined with the caller
 * flag.
 */
package vchat.video.v2

import com.kevin.core.utils.LogUtil
import vchat.common.call.CallManager
import vchat.common.mvp.StorageContext

internal suspend fun FaceVideo2Presenter.startCall(context: StorageContext) {
    val operator = CallManager.getInstance().callOperator

    operator.start()

    videoChatManager.enableVideo(true)
    videoChatManager.enableAudio(true)

    val join = videoChatManager.joinChannel(
        null,
        operator.channel,
        "",
        context.uid.toInt()
    )
    LogUtil.info("jordan_call", "join=$join")

    onCallJoined(operator.isCaller)
}
