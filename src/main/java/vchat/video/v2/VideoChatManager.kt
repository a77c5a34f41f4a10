package vchat.video.v2

import android.view.View
import com.kevin.core.app.KlCore
import com.kevin.core.utils.LogUtil
import vchat.common.agora.AbsEngineRoomInfo
import vchat.common.agora.VoiceEngineManager
import vchat.common.manager.UserManager

/**
 * The RTC side of a one-to-one call: the channel, this user's camera and microphone, and the video views of
 * both users. channelType 0 is a voice call, which sends no video.
 */
class VideoChatManager(private val listener: AbsEngineRoomInfo.EngineRoomListener) {
    private var channelId: String = ""
    private var audioOnly = false
    private var room: AbsEngineRoomInfo? = null

    fun setup(channelId: String, channelType: Int) {
        this.channelId = channelId
        audioOnly = channelType == 0
    }

    fun startPreview() {
        VoiceEngineManager.getInstance().enableLocalVideo()
    }

    /** This user's camera for the own uid, else the remote user's video. */
    fun createVideoByUid(uid: Long): View {
        val own = UserManager.getInstance().userInfo?.userId
        return if (uid == own) {
            VoiceEngineManager.getInstance().createLocalView(KlCore.getContext())
        } else {
            VoiceEngineManager.getInstance().createRemoteView(KlCore.getContext(), uid)
        }
    }

    fun enableVideo(enable: Boolean) {
        if (enable && !audioOnly) {
            VoiceEngineManager.getInstance().enableLocalVideo()
        }
    }

    fun enableAudio(enable: Boolean) {
        VoiceEngineManager.getInstance().muteLocalAudio(!enable)
    }

    /** Joins the channel; 0 when joined, else -1. */
    fun joinChannel(token: String?, channel: String, info: String, uid: Int): Int {
        return try {
            room = VoiceEngineManager.getInstance().joinMatchChannel(channel, token, audioOnly, false).also {
                it.addListener(listener)
            }
            0
        } catch (e: IllegalStateException) {
            LogUtil.warn("chat_call", "join $channel as $uid ($info): ${e.message}")
            -1
        }
    }

    fun leave() {
        room?.let {
            it.removeListener(listener)
            room = null
            VoiceEngineManager.getInstance().leaveChannel()
        }
    }
}
