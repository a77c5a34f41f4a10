/*
 * Drives the video date screen for one MatchInfo. startCall reuses or starts the voice engine,
 * registers this presenter for engine callbacks, binds the local view and the partner card, and
 * starts a one-second clock. The remote view appears when the partner joins. Match actions and
 * EventBus events are hooked up in attachView and undone in detachView. Hang-up, friend requests
 * and the country lookup run through exec, with results reported to the view.
 */
package vchat.video.date

import android.os.Handler
import android.os.Looper
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import io.agora.rtc.RtcEngine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.agora.AbsEngineRoomInfo
import vchat.common.agora.VoiceEngineManager
import vchat.common.entity.VideoMatchUser
import vchat.common.entity.matchvideo.MatchInfo
import vchat.common.event.MatchCountChangeEvent
import vchat.common.event.McnVideoChargeEvent
import vchat.common.manager.CountryManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.video.VideoMatchActionEnum
import vchat.common.video.VideoMatchManager

/** The matched video date: joins the channel, shows both videos and the time, stops the date, makes friends. */
class VideoDatePresenter : ForegroundPresenter<VideoDateContract.View>(), AbsEngineRoomInfo.EngineRoomListener {

    /**
     * Must be set before startCall, stopVideo or any friend request, since every one of them reads
     * it.
     */
    lateinit var info: MatchInfo

    private val manager = VideoMatchManager.getInstance()
    private val main = Handler(Looper.getMainLooper())
    private var status: VideoMatchManager.VoiceStatus? = null

    /**
     * Redraws the elapsed time once a second from status.startTime; with no status or start time
     * it stops and does not repost. Example: playSecond 60 sends a limit of 60000 ms, and 0 sends
     * null.
     */
    private val clock = object : Runnable {
        override fun run() {
            val start = status?.startTime ?: return
            // a free match closes after its play seconds: the time counts down to them
            view?.showTimeInfo(android.os.SystemClock.elapsedRealtime() - start, if (info.playSecond > 0) info.playSecond * 1000L else null)
            main.postDelayed(this, 1000)
        }
    }

    /** The date is over (stopped here, by the partner or by the connection): the screen closes. */
    private val actions = VideoMatchManager.IMatchActionListener { action ->
        if (action == VideoMatchActionEnum.LEAVE_VIDEO_PAGE) {
            view?.onCallStart()
        }
    }

    override fun attachView(view: VideoDateContract.View?) {
        super.attachView(view)
        manager.addActionListener(actions)
        EventBus.getDefault().register(this)
    }

    /**
     * Undoes attachView and also drops the engine listener; without removing the clock it would
     * keep reposting after the view is gone.
     */
    override fun detachView() {
        manager.removeActionListener(actions)
        EventBus.getDefault().unregister(this)
        status?.engineRoom?.removeListener(this)
        main.removeCallbacks(clock)
        super.detachView()
    }

    fun startCall() {
        val partner = info.userBase
        // Reuses a voice status the manager already holds, so the engine is not started a second
        // time.
        val started = manager.voiceStatus ?: manager.startVoiceEngine(partner.userId, info.token, info.channelId)
        status = started
        started.engineRoom.addListener(this)
        view?.onBindStatus(started)
        view?.onBindLocaleView(VoiceEngineManager.getInstance().createLocalView(context))
        view?.showMatchUser(VideoMatchUser(partner.avatar ?: "", partner.showRemarkName ?: "", partner.nation))
        main.post(clock)
        // The profile card is shown only when isFriend is set and isOwnerFriend is not.
        if (partner.isFriend && !partner.isOwnerFriend) {
            view?.showUserInfo(partner)
        }
    }

    /** The match's charge answers the free matches left today. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFreeMatchesLeft(event: MatchCountChangeEvent) {
        view?.setRemainingTime(event.count)
    }

    /** A minute of the call could not be paid: the user is offered a recharge. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChargeFailed(event: McnVideoChargeEvent) {
        view?.onMatchFailed()
    }

    fun setSpeakerEnabled(enabled: Boolean) {
        RtcEngine.current()?.setEnableSpeakerphone(enabled)
    }

    fun stopVideo() {
        exec(object : ExecPresenter.Exec<Boolean>() {
            // Hangs up in the background; the Boolean result is not used.
            override fun doInBackground(): Boolean = manager.hangUpVideoCallSync(info.channelId, info.userBase.userId)

            override fun onSuccess(result: Boolean) {
            }
        })
    }

    fun addFriend() {
        befriend()
    }

    /** The partner asked first: answering makes both friends. */
    fun agreeFriend() {
        befriend()
    }

    /**
     * addFriend and agreeFriend both send this same request. The returned relation is stored on
     * the partner and the partner's info is redrawn.
     */
    private fun befriend() {
        exec(object : ExecPresenter.Exec<FriendResponse>() {
            override fun doInBackground(): FriendResponse = RestClient.builder().url("/xchat/user/userApi/AddFriend")
                .params("slave_id", info.userBase.userId.toString())
                .build(FriendResponse::class.java).execute()

            override fun onSuccess(result: FriendResponse) {
                info.userBase.relation = result.relation
                view?.showPartnerInfo(info.userBase)
            }
        })
    }

    fun loadCountryFlag(nation: Int) {
        exec(object : ExecPresenter.Exec<String?>() {
            // Icon of the first country with this nation id; null when none matches, and then
            // nothing is shown.
            override fun doInBackground(): String? = CountryManager.getInstance().getCountries().firstOrNull { it.nationId == nation }?.icon

            override fun onSuccess(result: String?) {
                result?.let { view?.showDateError(it) }
            }
        })
    }

    override fun onUserJoined(uid: Long) {
        // Engine callbacks are moved onto the main looper before the view is touched.
        main.post {
            view?.onBindRemoteView(VoiceEngineManager.getInstance().createRemoteView(context, uid))
            view?.showPartnerInfo(info.userBase)
        }
    }

    override fun onUserOffline(uid: Long, dropped: Boolean) {
    }

    override fun onJoinSuccess(uid: Long) {
    }

    override fun onConnectionLost(reason: Int) {
    }

    /**
     * Response of AddFriend; only relation is read.
     */
    class FriendResponse : BaseResponse() {
        var relation = 0
    }
}
