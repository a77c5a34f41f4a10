/*
 * Runs a paid one-on-one club session between a host and a guest. onPermissionGranted picks the
 * host id, enters the club, joins the voice channel and starts a one-second loop. The loop redraws
 * the guest's time and polls events every EVENT_SECONDS ticks. For a guest, it also bills a minute
 * whenever the guest's seconds reach charged * 60. club, guest, charged and unpaid are shared by
 * the loop, the event handler and the recharge callbacks. onClose cancels the loop, clears club
 * and leaves both the channel and the club.
 */
package vchat.video.club

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import vchat.common.agora.VoiceEngineManager
import vchat.common.entity.GiftBean
import vchat.common.greendao.user.User
import vchat.common.live.NightClubManager
import vchat.common.manager.UserManager
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.exec
import vchat.common.widget.CommonToast

/**
 * A night club room: its host (a night club host opens their own club) and one guest, who pays the club's price
 * for each minute. The club's events (a guest coming and going, gifts) are fetched every few seconds.
 */
class VideoClubPresenter : VideoClubContract.Presenter() {

    /**
     * One polled event. type is matched against EVENT_JOIN, EVENT_OUT and EVENT_GIFT, and events
     * whose user is null are skipped.
     */
    class ClubEvent {
        var id: Long = 0
        var type: Int = 0
        var user: User? = null
        var gift: String? = null
        var count: Int = 0
    }

    /**
     * Response of every club request here (enter, events, charge, leave). Fields with
     * SerializedName are read from the snake_case JSON keys, the rest from their own names.
     */
    class ClubState : BaseResponse() {
        @SerializedName("channel_id")
        var channelId: String = ""
        @SerializedName("rtc_token")
        var rtcToken: String = ""
        var price: Long = 0
        var anchor: User? = null
        var guest: User? = null
        @SerializedName("guest_since")
        var guestSince: Long = 0
        @SerializedName("is_anchor")
        var isAnchor: Boolean = false
        var diamonds: Long = 0
        var coins: Long = 0
        var list: List<ClubEvent>? = null
    }

    class CoinRecord : BaseResponse() {
        var list: List<VideoClubContract.CoinItem>? = null
        var gifts: List<GiftBean>? = null
    }

    /**
     * The host id, sent as host_id with each request; 0 means there is no club to enter.
     */
    private var hostId = 0L
    private var club: ClubState? = null
    /**
     * Id of the last event handled; each poll asks only for events after it.
     */
    private var lastEvent = 0L
    private var guest: User? = null
    /**
     * Minutes counted as billed for the guest. It is set to 1 on entry, so the first charge comes
     * when the guest reaches 60 s.
     */
    private var charged = 0
    /**
     * Set after the first charge that failed for lack of diamonds; a second failure while it is
     * set closes the club.
     */
    private var unpaid = false
    private var foreground = false
    private var loop: Job? = null

    override fun onViewCreated() {
        val me = UserManager.getInstance().userInfo
        if (me != null && !me.isNightClubHost) {
            view?.clearList()
        }
    }

    override fun onPermissionGranted() {
        val me = UserManager.getInstance().userInfo
        // A host opens their own club; anyone else enters the partner user's club.
        hostId = if (me != null && me.isNightClubHost) me.userId else NightClubManager.getInstance().partnerUser?.userId ?: 0
        if (hostId == 0L) {
            view?.showEmpty()
            return
        }
        exec {
            try {
                val state = post("/xchat/nightclub/nightclubApi/EnterClub")
                VoiceEngineManager.getInstance().joinMatchChannel(state.channelId, state.rtcToken, false, false)
                withContext(mainDispatcher) {
                    club = state
                    showEntered(state)
                    startLoop()
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                    view?.showEmpty()
                }
            }
        }
    }

    private fun showEntered(state: ClubState) {
        val v = view ?: return
        val engine = VoiceEngineManager.getInstance()
        val anchor = state.anchor ?: return
        if (state.isAnchor) {
            v.onBindMaster(engine.createLocalView(context))
            v.showCoin(state.coins)
        } else {
            v.onBindMaster(engine.createRemoteView(context, anchor.userId))
            state.guest?.let { me ->
                guest = me
                v.updateUserView(true, me, engine.createLocalView(context), false)
            }
            charged = 1
        }
        // The guest slot is hidden only for a host with no guest yet.
        v.hideGuest(state.isAnchor && state.guest == null)
        v.showCountdown(state.price)
        showTime()
    }

    /** Each second the guest's time; every few seconds the club's events; each minute the guest's next charge. */
    private fun startLoop() {
        // Only one loop runs at a time; it ends when cancelled here or in onClose.
        loop?.cancel()
        loop = exec {
            var tick = 0
            while (isActive) {
                delay(1000)
                tick++
                withContext(mainDispatcher) { showTime() }
                // With no club, the tick skips polling and charging.
                val state = club ?: continue
                // EVENT_SECONDS is 3, so ticks 3, 6, 9 and so on poll.
                if (tick % EVENT_SECONDS == 0) {
                    poll()
                }
                // Hosts are never charged. Example: charged = 2 and the guest joined 125 s ago, so
                // 125 >= 120 and a charge is made.
                if (!state.isAnchor && guestSeconds() >= charged * 60L) {
                    charge()
                }
            }
        }
    }

    private fun guestSeconds(): Long {
        val since = club?.guestSince ?: 0
        // Whole seconds since guestSince in milliseconds; for example, 90 500 ms ago gives 90. It
        // is 0 with no guest or no start time.
        return if (guest == null || since == 0L) 0 else (System.currentTimeMillis() - since) / 1000
    }

    private fun showTime() {
        val state = club ?: return
        view?.updateMasterState(!state.isAnchor, guest, guestSeconds() * 1000, guestSeconds().toInt())
    }

    private suspend fun poll() {
        try {
            val state = RestClient.builder().url("/xchat/nightclub/nightclubApi/GetClubEvents")
                .params("host_id", hostId)
                .params("after", lastEvent)
                .build(ClubState::class.java).execute()
            withContext(mainDispatcher) { onEvents(state) }
        } catch (e: RuntimeException) {
            // the host closed the club: the guest goes too; other failures wait for the next poll
            if (LocaleException(e).code == NOT_IN_ROOM) {
                withContext(mainDispatcher) { onClose() }
            }
        }
    }

    private fun onEvents(state: ClubState) {
        val old = club ?: return
        // Only guestSince and coins are taken from the poll; the rest of the entered state stays.
        old.guestSince = state.guestSince
        old.coins = state.coins
        val v = view
        for (e in state.list.orEmpty()) {
            // Advanced before the null-user skip, so such events are not fetched again.
            lastEvent = e.id
            val user = e.user ?: continue
            when (e.type) {
                // Join and leave events change the guest only on the host's side; gifts show for
                // both.
                EVENT_JOIN -> if (old.isAnchor) {
                    guest = user
                    v?.hideGuest(false)
                    v?.updateUserView(false, user, VoiceEngineManager.getInstance().createRemoteView(context, user.userId), true)
                }
                EVENT_OUT -> if (old.isAnchor) {
                    guest = null
                    v?.updateUserStatus(true, user)
                    v?.hideGuest(true)
                }
                EVENT_GIFT -> v?.showSomeoneGift(user, e.gift ?: "", e.count)
            }
        }
        if (old.isAnchor) {
            v?.showCoin(old.coins)
        }
    }

    private suspend fun charge() {
        try {
            val state = post("/xchat/nightclub/nightclubApi/ClubCharge")
            // Counted before returning to the main thread, so the loop's next check already sees
            // the new minute.
            charged++
            withContext(mainDispatcher) {
                club?.diamonds = state.diamonds
                if (unpaid) {
                    unpaid = false
                    view?.dismissDialog()
                }
            }
        } catch (e: RuntimeException) {
            val error = LocaleException(e)
            withContext(mainDispatcher) {
                if (error.code != NOT_ENOUGH_DIAMONDS || unpaid) {
                    // a second minute that can't be paid ends the guest's time
                    CommonToast.show(error.message)
                    onClose()
                } else {
                    unpaid = true
                    // Skips past the unpaid minute so the loop waits a full minute before trying
                    // again; onRechargeResult takes the skip back.
                    charged++
                    view?.finishClub()
                    club?.anchor?.let { view?.showMaster(it) }
                }
            }
        }
    }

    /**
     * Blocking request; it is only called inside exec blocks.
     */
    private fun post(path: String): ClubState =
        RestClient.builder().url(path).params("host_id", hostId).build(ClubState::class.java).execute()

    override fun onPriceClick() {
        val state = club ?: return
        // Only a guest opens the host's profile from the price.
        if (!state.isAnchor) {
            state.anchor?.let { view?.showMaster(it) }
        }
    }

    override fun onCoinClick() {
        exec {
            try {
                val record = RestClient.builder().url("/xchat/nightclub/nightclubApi/GetClubCoinRecord")
                    .params("host_id", hostId)
                    .build(CoinRecord::class.java).execute()
                withContext(mainDispatcher) {
                    view?.showCoinAndGifts(record.list.orEmpty(), record.gifts.orEmpty())
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) { CommonToast.show(LocaleException(e).message) }
            }
        }
    }

    /** A payment went through: the unpaid minute is paid now. */
    override fun onRechargeResult(clicked: Boolean) {
        if (!clicked && unpaid) {
            // Undoes the skip made when the charge failed, so charge() bills the missed minute at
            // once.
            charged--
            exec { charge() }
        }
    }

    override fun onRechargeDialogDismiss() {
    }

    override fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    override fun onClose() {
        loop?.cancel()
        // A second call finds club null and sends no LeaveClub request.
        val left = club
        club = null
        VoiceEngineManager.getInstance().leaveChannel()
        if (left != null) {
            NightClubManager.getInstance().partnerUser = null
            // not the presenter's own exec: the screen closes at once and takes the presenter with it
            exec(object : IExec<Unit> {
                override fun doInBackground() {
                    post("/xchat/nightclub/nightclubApi/LeaveClub")
                }

                override fun onSuccess(result: Unit) {
                }

                override fun onError(e: LocaleException) {
                }
            })
        }
        view?.showEmpty()
    }

    companion object {
        const val EVENT_SECONDS = 3
        const val EVENT_JOIN = 1
        const val EVENT_OUT = 2
        const val EVENT_GIFT = 3
        /**
         * Server error codes compared with LocaleException.code in charge and poll.
         */
        const val NOT_ENOUGH_DIAMONDS = 6024
        const val NOT_IN_ROOM = 2552
    }
}
