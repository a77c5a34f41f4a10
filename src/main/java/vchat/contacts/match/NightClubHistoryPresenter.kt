/*
 * The history screen gets its list from one of two endpoints, chosen from the cached user info; a
 * missing user counts as not a host. The matching view callback receives the list. The VIP fetch
 * runs in the same block after the list is delivered, so it is skipped if the history request
 * throws. refreshVip repeats only that part.
 */
package vchat.contacts.match

import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.entity.NightHistoryListBean
import vchat.common.entity.NightUserListBean
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.contacts.match.contract.NighClubHistoryContract

/**
 * Loads the night club history of the signed-in user (a host's guests, else the hosts visited), then the
 * user's VIP state, which decides whether it shows in full.
 */
class NightClubHistoryPresenter : ForegroundPresenter<NighClubHistoryContract.View>() {

    fun loadHistory() {
        exec(true) {
            if (UserManager.getInstance().userInfo?.isNightClubHost == true) {
                val list = RestClient.builder().url("/xchat/nightclub/nightclubApi/GetHostHistory")
                    .build(NightHistoryListBean::class.java).execute().list
                withContext(mainDispatcher) { view?.onHostHistoryLoaded(list) }
            } else {
                val list = RestClient.builder().url("/xchat/nightclub/nightclubApi/GetUserHistory")
                    .build(NightUserListBean::class.java).execute().list
                withContext(mainDispatcher) { view?.onUserHistoryLoaded(list) }
            }
            loadVip()
        }
    }

    fun refreshVip() {
        exec(false) { loadVip() }
    }

    /**
     * Must run inside an exec block; it switches to mainDispatcher only to notify the view.
     */
    private suspend fun loadVip() {
        val info = VipManager.getInstance().getVipInfo()
        withContext(mainDispatcher) { view?.onVipInfoLoaded(info) }
    }
}
