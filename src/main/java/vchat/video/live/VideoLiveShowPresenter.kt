/*
 * start takes the room LiveShowManager holds, joins its RTC channel off the main thread, then
 * binds the views and starts one loop. That loop refreshes the time each second and calls poll
 * every POLL_SECONDS ticks. For a guest, it also calls charge once the guest's seconds reach
 * charged × 60. poll and charge run inside the loop, so a slow request holds back the next tick.
 * leave, used by close and release, stops the loop, posts a leave event, and leaves the channel
 * and the room.
 */
package vchat.video.live

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import vchat.common.agora.VoiceEngineManager
import vchat.common.event.LiveShowEvent
import vchat.common.greendao.user.User
import vchat.common.live.LiveShowManager
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.exec
import vchat.common.widget.CommonToast
import vchat.video.club.VideoClubContract

/**
 * The live room entered last (LiveShowManager): the host's camera and the guest's, the time, and the guest's
 * charge each minute. The room is fetched every few seconds, so the host sees a guest come and go and the coins
 * grow, and a guest sees the host end the live.
 */
class VideoLiveShowPresenter : VideoLiveShowContract.Presenter() {

    class CoinRecord : BaseResponse() {
        var list: List<VideoClubContract.CoinItem>? = null
    }

    private val manager = LiveShowManager.instance
    private var room: LiveShowManager.LiveRoom? = null
    /**
     * The user on the guest card: for the host, whoever the last poll named; for a guest,
     * themselves. guestSeconds reads 0 while it is null.
     */
    private var guest: User? = null
    /**
     * The host's coin count as last shown, so a poll can work out what came in.
     */
    private var coins = 0L
    private var liveSince = 0L
    /**
     * The next charge is due when guest seconds reach charged × 60; a guest starts at 1, so the
     * first LiveCharge comes at 60 s, the next at 120 s.
     */
    private var charged = 0
    /**
     * Set by one NOT_ENOUGH_DIAMONDS charge and cleared by a paid one.
     */
    private var unpaid = false
    private var foreground = false
    private var loop: Job? = null

    override fun start() {
        val entered = manager.getRoomInfo()
        // Without an entered room only the loading state shows and no loop starts.
        if (entered == null) {
            view?.showLoading()
            return
        }
        exec {
            try {
                VoiceEngineManager.getInstance().joinMatchChannel(entered.channelId, entered.rtcToken, false, false)
                withContext(mainDispatcher) {
                    room = entered
                    showEntered(entered)
                    startLoop()
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                    close()
                }
            }
        }
    }

    private fun showEntered(r: LiveShowManager.LiveRoom) {
        val v = view ?: return
        val anchor = r.anchor ?: return
        val engine = VoiceEngineManager.getInstance()
        liveSince = System.currentTimeMillis()
        v.showFollowState(r.isAnchor, anchor)
        // The host sees their own camera as the main view; a guest sees the host's remote stream
        // there and their own camera on the user card.
        if (r.isAnchor) {
            v.onBindMaster(engine.createLocalView(context))
            coins = r.coins
            v.setBalance(coins)
            r.guest?.let { showGuest(it) }
        } else {
            v.onBindMaster(engine.createRemoteView(context, anchor.userId))
            r.guest?.let { me ->
                guest = me
                v.showUserCard(false, me, engine.createLocalView(context), false)
            }
            charged = 1
        }
        showTime()
    }

    private fun showGuest(user: User) {
        guest = user
        view?.showUserCard(false, user, VoiceEngineManager.getInstance().createRemoteView(context, user.userId), true)
    }

    /** Each second the time; every few seconds the room; each minute the guest's next charge. */
    private fun startLoop() {
        loop?.cancel()
        loop = exec {
            var tick = 0
            while (isActive) {
                delay(1000)
                tick++
                withContext(mainDispatcher) { showTime() }
                // Ticks still count without a room, but polling and charging wait for one.
                val r = room ?: continue
                if (tick % POLL_SECONDS == 0) {
                    poll()
                }
                if (!r.isAnchor && guestSeconds() >= charged * 60L) {
                    charge()
                }
            }
        }
    }

    private fun guestSeconds(): Long {
        val since = room?.guestSince ?: 0
        // guestSince comes from the server and a poll refreshes it; 0 means no guest time yet.
        // Example: a guest since 90 s ago gives 90.
        return if (guest == null || since == 0L) 0 else (System.currentTimeMillis() - since) / 1000
    }

    private fun showTime() {
        val r = room ?: return
        // The host is shown the guest (possibly none) and a guest the host, with the live time
        // since binding and the guest time in milliseconds.
        view?.showCallUser(r.isAnchor, if (r.isAnchor) guest else r.anchor,
            System.currentTimeMillis() - liveSince, guestSeconds() * 1000)
    }

    private suspend fun poll() {
        try {
            val now = post("/xchat/live/liveApi/GetRoomInfo")
            withContext(mainDispatcher) { onRoom(now) }
        } catch (e: RuntimeException) {
            // the host ended the live: the guest goes too; other failures wait for the next poll
            if (LocaleException(e).code == NOT_IN_ROOM) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                    EventBus.getDefault().post(LiveShowEvent(LiveShowEvent.endType()))
                    close()
                }
            }
        }
    }

    private fun onRoom(now: LiveShowManager.LiveRoom) {
        val r = room ?: return
        // guestSince and the diamond balance are taken for both sides; the guest-card and coin
        // work below is the host's only.
        r.guestSince = now.guestSince
        manager.setPayInfo(now.diamonds)
        if (!r.isAnchor) {
            return
        }
        val old = guest
        // A guest who left or was replaced is taken off the card before the new one, if any, is
        // shown.
        if (old != null && old.userId != now.guest?.userId) {
            guest = null
            view?.showUserInfo(false, old)
        }
        manager.setGuest(now.guest)
        now.guest?.let { if (guest == null) showGuest(it) }
        if (now.coins != coins) {
            // The gain is the difference since the last poll: coins going from 100 to 130 pass 30
            // and show a balance of 130.
            view?.updateTimer(guestSeconds() * 1000, now.coins - coins)
            coins = now.coins
            view?.setBalance(coins)
        }
    }

    private suspend fun charge() {
        try {
            val now = post("/xchat/live/liveApi/LiveCharge")
            // Counted before the main-thread step, so the next due time moves a minute on at once.
            charged++
            withContext(mainDispatcher) {
                manager.setPayInfo(now.diamonds)
                unpaid = false
            }
        } catch (e: RuntimeException) {
            val error = LocaleException(e)
            withContext(mainDispatcher) {
                if (error.code != NOT_ENOUGH_DIAMONDS || unpaid) {
                    // a second minute that can't be paid ends the guest's time
                    CommonToast.show(error.message)
                    close()
                } else {
                    unpaid = true
                    // The unpaid minute still moves the due time on, so the next try comes a
                    // minute later. For example, a failure at 120 s retries at 180 s, and a second
                    // failure there closes.
                    charged++
                    view?.hideLoading()
                }
            }
        }
    }

    private fun post(path: String): LiveShowManager.LiveRoom =
        RestClient.builder().url(path).params("room_id", room?.roomId ?: 0)
            .build(LiveShowManager.LiveRoom::class.java).execute()

    override fun loadCoinRecord() {
        val r = room ?: return
        exec {
            try {
                val record = RestClient.builder().url("/xchat/live/liveApi/GetCoinRecord")
                    .params("room_id", r.roomId)
                    .build(CoinRecord::class.java).execute()
                withContext(mainDispatcher) { view?.showCoinItems(record.list.orEmpty()) }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) { CommonToast.show(LocaleException(e).message) }
            }
        }
    }

    override fun setForeground(foreground: Boolean) {
        this.foreground = foreground
    }

    override fun close() {
        leave()
        view?.showLoading()
    }

    override fun release() {
        leave()
    }

    private fun leave() {
        loop?.cancel()
        // After the first leave, room is null, so further calls only cancel the loop unless the
        // manager still reports a live.
        if (room == null && !manager.isInLive()) {
            return
        }
        room = null
        EventBus.getDefault().post(LiveShowEvent(LiveShowEvent.leaveType()))
        VoiceEngineManager.getInstance().leaveChannel()
        // not the presenter's own exec: the screen closes at once and takes the presenter with it
        exec(object : IExec<Unit> {
            override fun doInBackground() {
                manager.leaveLiveRoom()
            }

            override fun onSuccess(result: Unit) {
            }

            override fun onError(e: LocaleException) {
            }
        })
    }

    companion object {
        const val POLL_SECONDS = 3
        const val NOT_ENOUGH_DIAMONDS = 6024
        const val NOT_IN_ROOM = 2552
    }
}
