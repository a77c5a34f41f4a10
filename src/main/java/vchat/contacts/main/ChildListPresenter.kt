/*
 * Pages users from one of two list endpoints and turns them into the rows the view shows. refresh
 * loads page 1 and, for the newbie list, the live users; loadMore appends the next page. Both run
 * their blocking calls in exec and apply results inside withContext(mainDispatcher). The loading
 * job keeps loads from overlapping: refresh cancels a running one, while loadMore declines to
 * start. items() rebuilds the whole row list on every change, so showItems always gets the full
 * list.
 */
package vchat.contacts.main

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import vchat.common.entity.NewLiveUserInfo
import vchat.common.greendao.user.User
import vchat.common.lure.LureManager
import vchat.common.manager.ConfigManager
import vchat.common.manager.CountryManager
import vchat.common.manager.VipManager
import vchat.common.mvp.LocaleException
import vchat.common.widget.CommonToast
import vchat.contacts.main.filter.getFilter

/**
 * Loads a home list page by page from the server, with the saved filter: the newest users, or the
 * users nearest to the device's last known location.
 */
class ChildListPresenter(private val nearby: Boolean) : MainChildContract.Presenter() {
    /**
     * All loaded pages in server order; refresh replaces it, loadMore appends to it.
     */
    private val users = ArrayList<HomeUser>()
    /**
     * Country icon by nation id, filled on the first load and read for each user's row.
     */
    private val flags = HashMap<Int, String?>()
    /**
     * Set only for the newbie list; it becomes a row only when it holds at least three users.
     */
    private var liveUsers: NewLiveUserInfo? = null
    /**
     * Ad from HomeAdMaker; requested after a successful refresh only while this is still null.
     */
    private var ad: Any? = null
    private var page = 0
    private var vip = false
    /**
     * Adds the footer row; its first change to true during loadMore also fetches the lure offer.
     */
    private var vipLimited = false
    /**
     * Set by the first successful refresh; onVisible and loadMore depend on it.
     */
    private var loaded = false
    /**
     * The running load, or null when idle; every outcome of a load resets it on the main thread.
     */
    private var loading: Job? = null
    /**
     * Captured at refresh for the nearby list and sent with every page, loadMore pages included.
     */
    private var location: Location? = null

    /**
     * Loads only the first time the page shows, and not while a load is already running.
     */
    override fun onVisible() {
        if (!loaded && loading == null) {
            refresh(false)
        }
    }

    override fun refresh(pulled: Boolean) {
        if (!pulled) {
            view?.showContent()
        }
        // Nearby needs a location; with no permission or no last-known fix, the refresh stops and
        // the GPS error shows instead of a request.
        if (nearby) {
            location = lastLocation()
            if (location == null) {
                view?.finishRefresh()
                view?.showGpsError()
                return
            }
        }
        // Cancels a load still running, so its withContext block, which checks for cancellation,
        // does not apply a stale result over this one.
        loading?.cancel()
        loading = exec {
            try {
                // Page 1, VIP status and live users are all fetched before any state changes, so a
                // failure leaves the previous list untouched.
                val result = load(1)
                val isVip = VipManager.getInstance().getVipInfo()?.isVip == true
                val live = if (nearby) null else RestClient.builder()
                    .url("/xchat/home/homeApi/GetLiveUsers")
                    .build(NewLiveUserInfo::class.java)
                    .execute()
                // page resets to 1 here, so the next loadMore asks for page 2.
                withContext(mainDispatcher) {
                    loading = null
                    loaded = true
                    page = 1
                    vip = isVip
                    liveUsers = live
                    vipLimited = result.vipLimited == 1
                    users.clear()
                    users.addAll(result.list)
                    view?.finishRefresh()
                    view?.showItems(items())
                    // hasMore 0 tells the view no further pages exist.
                    view?.onRefreshDone(result.hasMore == 0)
                    if (users.isEmpty()) {
                        view?.showEmptyView()
                    }
                    // Only when the config places an ad row (position above 0) and no ad is held;
                    // the callback rebuilds the rows to insert it.
                    if (ad == null && adPosition() > 0) {
                        HomeAdMaker.load { ad = it; view?.showItems(items()) }
                    }
                }
            } catch (e: RuntimeException) {
                // On failure the earlier list and page stay as they were; only the indicator stops
                // and the error shows.
                withContext(mainDispatcher) {
                    loading = null
                    view?.finishRefresh()
                    showError(LocaleException(e))
                }
            }
        }
    }

    override fun loadMore() {
        // Refused before the first refresh or while a load runs; the indicator stops without
        // marking the end.
        if (!loaded || loading != null) {
            view?.finishLoadMore(false)
            return
        }
        loading = exec {
            try {
                // page only advances once the result is applied, so a failed load is retried for
                // the same page.
                val result = load(page + 1)
                // True only on the page where the limit first appears, e.g. vipLimited false
                // before and 1 now; later limited pages do not fetch the lure again.
                val limitedNow = result.vipLimited == 1 && !vipLimited
                val lure = if (limitedNow) LureManager.getInstance().loadLureInfo() else null
                withContext(mainDispatcher) {
                    loading = null
                    page++
                    vipLimited = result.vipLimited == 1
                    users.addAll(result.list)
                    view?.showItems(items())
                    view?.finishLoadMore(result.hasMore == 0)
                    // Reaching what only VIPs see brings the offer up.
                    lure?.let { view?.showLureDialog(it) }
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    loading = null
                    view?.finishLoadMore(false)
                    CommonToast.show(LocaleException(e).message)
                }
            }
        }
    }

    /**
     * Code -1 shows the bad-network state, NO_LOCATION (2101) the GPS error, and any other code a
     * toast with the message.
     */
    private fun showError(e: LocaleException) {
        when (e.code) {
            -1 -> view?.showBadNetError()
            NO_LOCATION -> view?.showGpsError()
            else -> CommonToast.show(e.message)
        }
    }

    /**
     * Rows in order: VIP header for non-VIPs, live users, users with the ad before the user at
     * adPosition, then the footer. E.g. with position 5, the ad sits between the fifth and sixth
     * user; with five users or fewer no ad row appears.
     */
    private fun items(): List<MainChildContract.Item> {
        val list = ArrayList<MainChildContract.Item>()
        if (!vip) {
            list.add(MainChildContract.Item.header())
        }
        liveUsers?.let {
            if ((it.list?.size ?: 0) >= 3) {
                list.add(MainChildContract.Item.liveUsers(it))
            }
        }
        for ((i, user) in users.withIndex()) {
            if (i == adPosition()) {
                ad?.let { list.add(MainChildContract.Item.ad(it, HomeAdMaker)) }
            }
            // The flag is null when the user's nation id is not in flags.
            list.add(MainChildContract.Item.user(user, flags[user.nation]))
        }
        if (vipLimited) {
            list.add(MainChildContract.Item.footer())
        }
        return list
    }

    /** The users above the ad row, as the config says (0: no ad row). */
    private fun adPosition() = ConfigManager.getInstance().config.commonConfig.homeAdPosition

    /** Blocking: runs in exec. */
    private fun load(page: Int): UserPage {
        // Countries are fetched only while flags is empty; if the server returns none, they are
        // asked again on every page.
        if (flags.isEmpty()) {
            CountryManager.getInstance().getCountries().forEach { flags[it.nationId] = it.icon }
        }
        // The filter is read per page, so each page uses whatever is saved when it loads. sex is 2
        // for female true, 1 for false, 0 when unset.
        val filter = getFilter()
        val builder = RestClient.builder()
            .url(if (nearby) "/xchat/home/homeApi/GetNearbyList" else "/xchat/home/homeApi/GetNewbieList")
            .params("page", page)
            .params("page_size", PAGE_SIZE)
            .params("sex", when (filter.female) { true -> 2; false -> 1; else -> 0 })
            .params("min_age", filter.ageFrom)
            .params("max_age", filter.ageTo)
            .params("nations", filter.countrySet.map { it.nationId })
        // The newbie list never sets location, so it sends no coordinates.
        location?.let {
            builder.params("latitude", it.latitude).params("longitude", it.longitude)
        }
        return builder.build(UserPage::class.java).execute()
    }

    /**
     * Null without either location permission or a LocationManager; otherwise the newest fix by
     * time across all providers, null if none has one.
     */
    private fun lastLocation(): Location? {
        val context = KlCore.getContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        return manager.allProviders.mapNotNull {
            try {
                manager.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                null
            }
        }.maxByOrNull { it.time }
    }

    /** A user of a list, with the country they are from. */
    class HomeUser : User()

    /**
     * One page parsed from JSON: has_more 0 ends paging, vip_limited 1 turns on the footer row.
     */
    class UserPage : BaseResponse() {
        var list: List<HomeUser> = emptyList()

        @SerializedName("has_more")
        var hasMore: Int = 0

        @SerializedName("vip_limited")
        var vipLimited: Int = 0
    }

    companion object {
        /**
         * Paging ends by has_more, not by a short page.
         */
        const val PAGE_SIZE = 20
        const val NO_LOCATION = 2101
    }
}
