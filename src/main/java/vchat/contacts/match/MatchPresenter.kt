/*
 * Card rounds come from loadMatchData in one of two ways. It replays the cached round's count-down
 * page, or it fetches a new round, loading the lure first when the round has a cover slot and none
 * is held yet. A Handler on the main looper re-runs poll every POLL_MS (10 s) to push VIP info to
 * the view. startPolling, pausePolling and onPageChanged switch that chain on and off, and the
 * polling flag records whether one is queued. A failed like clears user.isLiked and shows a toast.
 */
package vchat.contacts.match

import android.os.Handler
import android.os.Looper
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.withContext
import vchat.common.entity.LureInfo
import vchat.common.entity.RecommendUser
import vchat.common.entity.response.MatchData
import vchat.common.manager.MatchManager
import vchat.common.manager.VipManager
import vchat.common.mvp.LocaleException
import vchat.contacts.match.contract.MatchContract

/**
 * Loads the rounds of match cards, sends likes and passes, and polls the user's VIP state and diamonds while
 * the cards are shown.
 */
class MatchPresenter : MatchContract.Presenter() {
    /**
     * Written inside exec blocks and read through getCoverUser, hence volatile; null means no lure
     * is held, so the next round with a cover slot fetches one.
     */
    @Volatile
    private var coverUser: LureInfo? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run queues one VIP fetch and re-posts itself at once, without waiting for the fetch, so
     * the chain goes on until removeCallbacks stops it.
     */
    private val poll = object : Runnable {
        override fun run() {
            exec(false) {
                val info = VipManager.getInstance().getVipInfo()
                withContext(mainDispatcher) { view?.onVipInfo(info) }
            }
            handler.postDelayed(this, POLL_MS)
        }
    }
    /**
     * onPageChanged reads this so that it does not restart a chain that is already queued.
     */
    private var polling = false

    override fun loadMatchData(force: Boolean) {
        val cached = MatchManager.getInstance().cachedData
        // A round whose count down is still running (say curTime 100, nextTime 160) is shown from
        // the cache at its last page with no request; force skips this check.
        if (!force && cached != null && cached.nextTime > cached.curTime) {
            view?.showLastPageData(cached)
            return
        }
        exec {
            try {
                val data = RestClient.builder().url("/xchat/match/matchApi/GetMatchCards")
                    .build(MatchData::class.java).execute()
                // Fetched in the same block before the cards are handed over, so the lure is in
                // place when the view asks getCoverUser; once held it is not fetched again here.
                if (data.hasCoverUser() && coverUser == null) {
                    coverUser = loadLure()
                }
                withContext(mainDispatcher) { view?.showMatchData(data) }
            } catch (e: RuntimeException) {
                val error = LocaleException(e)
                LogUtil.warn(TAG, error.message ?: "")
                withContext(mainDispatcher) {
                    // A LocaleException code of -1 counts as a network failure; any other code as
                    // a refused load.
                    if (error.code == -1) view?.showNetworkError() else view?.showLoadFailed()
                }
            }
        }
    }

    override fun initData() {
        // Replaces the held lure on every call, with null when the request fails.
        exec(false) { coverUser = loadLure() }
    }

    override fun loadProductInfo() {
        initData()
    }

    /** The lure offer; none for a VIP or after the user closed it today. */
    private fun loadLure(): LureInfo? = try {
        RestClient.builder().url("/xchat/home/homeApi/GetLureInfo").build(LureInfo::class.java).execute()
    } catch (e: RuntimeException) {
        null
    }

    override fun getCoverUser(): Any? = coverUser

    override fun refreshMatch() {
        exec(false) {
            val info = VipManager.getInstance().getVipInfo()
            withContext(mainDispatcher) { view?.onVipInfo(info) }
        }
        startPolling()
    }

    override fun onPageChanged() {
        if (!polling) {
            startPolling()
        }
    }

    override fun pausePolling() {
        handler.removeCallbacks(poll)
        polling = false
    }

    private fun startPolling() {
        // Removing first keeps a single chain; posting without it would add a second runnable and
        // double the rate.
        handler.removeCallbacks(poll)
        handler.postDelayed(poll, POLL_MS)
        polling = true
    }

    override fun onDestroy() {
        // Stops the chain before the view is released, so no run fires afterwards.
        pausePolling()
        super.onDestroy()
    }

    override fun ignoreUser(user: RecommendUser) {
        exec(false) {
            RestClient.builder().url("/xchat/match/matchApi/IgnoreUser").params("user_id", user.userId)
                .build(BaseResponse::class.java).execute()
        }
    }

    override fun likeUser(user: RecommendUser) {
        exec {
            try {
                RestClient.builder().url("/xchat/match/matchApi/LikeUser").params("user_id", user.userId)
                    .build(BaseResponse::class.java).execute()
            } catch (e: RuntimeException) {
                // The server did not take the like, so the flag goes back to false before the
                // toast.
                user.isLiked = false
                withContext(mainDispatcher) { vchat.common.widget.CommonToast.show(LocaleException(e).message) }
            }
        }
    }

    private companion object {
        const val TAG = "MatchPresenter"
        const val POLL_MS = 10_000L
    }
}
