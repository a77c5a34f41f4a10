/*
 * Drives the call screen from CallManager's current call operator and from the RTC room's events.
 * Once permissions are granted it starts the flow, and shows the accept and refuse buttons to a
 * callee who hasn't answered. When the remote user joins, it marks the call connected, binds the
 * remote video and starts a one-second clock on the main thread. The clock updates the shown
 * duration and, for a paid call, asks the server to charge each new minute as it begins. Ending
 * goes through end, which acts only once: it stops the clock, leaves the channel and reports the
 * operator to the view.
 */
package vchat.video.v2

import android.os.Handler
import android.os.Looper
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.withContext
import vchat.common.agora.AbsEngineRoomInfo
import vchat.common.call.CallManager
import vchat.common.greendao.im.ImCallMessageBean
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.mvp.StorageContext

/**
 * The call screen's work: rings, answers and joins the call's channel, shows both users' video, runs the
 * call's clock and charges the paying side a minute at a time; the call ends from either side or when the
 * diamonds run out.
 */
class FaceVideo2Presenter : FaceVideo2Contract.Presenter(), CallManager.CallListener, AbsEngineRoomInfo.EngineRoomListener {

    /**
     * Built with this presenter as its room listener, so the room's join, offline and connection
     * callbacks below arrive here once joinChannel succeeds.
     */
    val videoChatManager = VideoChatManager(this)

    /**
     * Main-thread handler: the clock and onCallJoined's update both run here, so they touch the
     * view on the UI thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Set when permissions are granted and null until then; most callbacks return early while it
     * is null, and hangUp ends the screen directly.
     */
    private var operator: CallManager.CallOperator? = null
    /**
     * Highest minute already sent for charging; the clock charges minute n+1 once the elapsed
     * whole minutes reach n. Example: at 0 s, 0 >= 0 charges minute 1 at once; at 59 s, 0 >= 1
     * fails; at 60 s, 1 >= 1 charges minute 2.
     */
    private var chargedMinutes = 0
    /**
     * Guards end, so the view gets the result once even when several end signals arrive.
     */
    private var ended = false

    private val clock = object : Runnable {
        override fun run() {
            val op = operator ?: return
            // Duration is passed on multiplied by 1000, and updateCallTime divides it by 1000 back
            // into seconds.
            view?.updateCallTime(op.duration * 1000)
            if (op.price > 0 && op.duration / 60 >= chargedMinutes) {
                chargeMinute(op, chargedMinutes + 1)
            }
            // Reschedules itself each second until a removeCallbacks in stop, onUserJoined or the
            // out-of-diamonds error.
            main.postDelayed(this, 1000)
        }
    }

    /**
     * Empty string when there is no current operator.
     */
    fun channelId(): String = CallManager.getInstance().callOperator?.channel ?: ""

    /**
     * A missing operator counts as audio only, because null != false; 0 is the value that
     * VideoChatManager.setup treats as audio only.
     */
    fun channelType(): Int = if (CallManager.getInstance().callOperator?.isAudioOnly != false) 0 else 1

    /**
     * User id 0 when no user info is loaded.
     */
    private fun storageContext() = StorageContext(UserManager.getInstance().userInfo?.userId ?: 0, context)

    override fun onPermissionsGranted(afterRequest: Boolean) {
        val op = CallManager.getInstance().callOperator
        operator = op
        op?.setListener(this)
        val storage = storageContext()
        exec {
            startFlow(storage)
            // Only a callee who hasn't accepted yet gets the ringing buttons; the view update is
            // switched back to the main dispatcher.
            if (op != null && !op.isCaller && !op.isAccepted) {
                withContext(ExecPresenter.mainDispatcher) {
                    view?.updateButtons(false, true, op.isAudioOnly, op.price)
                }
            }
        }
    }

    /** Without the permissions the call can't go on. */
    override fun onPermissionDialogClosed() {
        hangUp()
    }

    override fun answer(accept: Boolean) {
        val op = operator ?: return
        if (!accept) {
            hangUp()
            return
        }
        op.accept()
        // A paid call first shows the price, and startCall comes later from that dialog's ok; a
        // free call starts at once.
        if (op.price > 0) {
            view?.updateButtons(false, op.isCaller, op.isAudioOnly, op.price)
            view?.showChargeTip(op.remoteUser, op.chargeInfo, op.isAudioOnly)
        } else {
            startCall()
        }
    }

    override fun startCall() {
        val storage = storageContext()
        exec { startCall(storage) }
    }

    /** This user is in the channel: the caller waits for the answer, the callee for the caller's video. */
    fun onCallJoined(isCaller: Boolean) {
        // The operator and its flags are read when the posted block runs, not when the call
        // arrives.
        main.post {
            val op = operator ?: return@post
            view?.updateButtons(false, !isCaller, op.isAudioOnly, op.price)
        }
    }

    override fun hangUp() {
        val op = operator
        // With no operator, or one already ended, there is nothing to hang up, so the screen ends
        // directly; otherwise the operator hangs up as a user close.
        if (op == null || op.isEnded) {
            end(false, op)
        } else {
            op.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE)
        }
    }

    override fun onChargeDialogClosed() {
        hangUp()
    }

    override fun handleOperatorResult(show: Boolean?, operator: CallManager.CallOperator?) {
        // Stops the clock and leaves the channel before the view closes.
        stop()
        view?.onOperatorChanged(show, operator)
    }

    override fun onAccepted(operator: CallManager.CallOperator) {
        LogUtil.info("chat_call", "accepted $operator")
    }

    override fun onEnded(operator: CallManager.CallOperator, end: ImCallMessageBean?) {
        // The operator ended the call, so the view is told with show false.
        end(false, operator)
    }

    override fun onJoinSuccess(uid: Long) {
    }

    /** The other user is in the channel: the call is connected. */
    override fun onUserJoined(uid: Long) {
        val op = operator ?: return
        // A join that comes after the call ended is ignored.
        if (op.isEnded) {
            return
        }
        op.onConnected()
        if (!op.isAudioOnly) {
            view?.onBindRemoteView(videoChatManager.createVideoByUid(uid))
        }
        view?.updateButtons(true, !op.isCaller, op.isAudioOnly, op.price)
        // Removes any pending clock before posting, so a repeated join runs one clock, not two.
        main.removeCallbacks(clock)
        main.post(clock)
    }

    override fun onUserOffline(uid: Long, dropped: Boolean) {
        hangUp()
    }

    override fun onConnectionLost(reason: Int) {
        hangUp()
    }

    /** The payer's minute; too few diamonds shows the charge dialog, whose closing ends the call. */
    private fun chargeMinute(op: CallManager.CallOperator, minute: Int) {
        // Set before the request, so later ticks don't charge this minute again while it is in
        // flight; a failed request isn't retried for that minute.
        chargedMinutes = minute
        exec(object : ExecPresenter.Exec<BaseResponse>() {
            override fun doInBackground(): BaseResponse {
                return RestClient.builder().url("/xchat/video/videoApi/CallCharge")
                    .params("channel_id", op.channel)
                    .params("to_user_id", op.remoteUser.userId)
                    .params("minute", minute)
                    .params("is_video", if (op.isAudioOnly) 0 else 1)
                    .build(BaseResponse::class.java).execute()
            }

            override fun onError(e: LocaleException) {
                // Out of diamonds stops the clock, so no further minute is charged or timed; the
                // dialog's closing hangs up. Any other error gets the default handling.
                if (e.code == NOT_ENOUGH_DIAMONDS) {
                    main.removeCallbacks(clock)
                    view?.showChargeDialog(op.remoteUser, op.chargeInfo, op.isAudioOnly)
                } else {
                    super.onError(e)
                }
            }
        })
    }

    private fun end(show: Boolean, op: CallManager.CallOperator?) {
        if (ended) {
            return
        }
        ended = true
        stop()
        view?.onOperatorResult(show, op)
    }

    private fun stop() {
        main.removeCallbacks(clock)
        videoChatManager.leave()
    }

    override fun onDestroy() {
        stop()
        // Detaches the listener so the operator no longer calls into this presenter after
        // destruction.
        operator?.setListener(null)
        super.onDestroy()
    }

    companion object {
        const val NOT_ENOUGH_DIAMONDS = 6024
    }
}
