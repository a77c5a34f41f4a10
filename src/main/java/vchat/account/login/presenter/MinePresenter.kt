/*
 * Each load runs in exec and switches to the main dispatcher only to hand its single value to the
 * view. The three loads share no state and need no order of calls. The flag is looked up in
 * CountryManager's list, and the unread count comes from a server request.
 */
package vchat.account.login.presenter

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.account.login.contract.MineContract
import vchat.common.manager.CountryManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter

/**
 * The "me" tab's data: VIP and diamonds, the flag of the user's country and the count of unread visitors.
 * A failed load leaves what the tab shows.
 */
class MinePresenter : ForegroundPresenter<MineContract.View>() {

    /**
     * Response body for the unread visitor count; count keeps its initial 0 when the response has
     * no count field.
     */
    class UnreadCount : BaseResponse() {
        @SerializedName("count")
        var count: Long = 0
    }

    fun loadVipInfo() {
        exec {
            try {
                // The VIP info may be null and is passed to the view as it is.
                val info = VipManager.getInstance().getVipInfo()
                withContext(ExecPresenter.mainDispatcher) { view?.showVipInfo(info) }
            } catch (e: Exception) {
            }
        }
    }

    fun loadFlag(nation: Int) {
        exec {
            try {
                // The flag is the icon of the first country whose nationId equals nation. If no
                // country matches, e.g. a nation id missing from the list, or the icon is empty,
                // showFlag is not called.
                val icon = CountryManager.getInstance().getCountries().firstOrNull { it.nationId == nation }?.icon
                if (!icon.isNullOrEmpty()) {
                    withContext(ExecPresenter.mainDispatcher) { view?.showFlag(icon) }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun loadVisitorUnreadCount() {
        exec {
            try {
                val unread = RestClient.builder()
                    .url("/xchat/user/userApi/GetVisitorUnreadCount")
                    .build(UnreadCount::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) { view?.showVisitorUnreadCount(unread.count) }
            } catch (e: Exception) {
            }
        }
    }
}
