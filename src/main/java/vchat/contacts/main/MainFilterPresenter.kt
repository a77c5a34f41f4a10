/*
 * Serves the home header: each load runs in exec and posts its result to the view on the main
 * thread. Most loads go through call, which turns a RuntimeException into a toast; loadLureInfo
 * and showLure use exec directly, so their failures show nothing. Countries are kept for
 * getCountries once loadCountries succeeds. The ad checks read RewardAdHandle's state, whose info
 * starts loading when a view attaches.
 */
package vchat.contacts.main

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import vchat.common.ad.reward.RewardAdHandle
import vchat.common.entity.LiveShowConfig
import vchat.common.entity.LureInfo
import vchat.common.lure.LureManager
import vchat.common.manager.CountryManager
import vchat.common.manager.VipManager
import vchat.common.mvp.LocaleException
import vchat.common.widget.CommonToast
import vchat.contacts.R

class MainFilterPresenter : MainFilterContract.Presenter() {
    /**
     * Null until loadCountries succeeds; may then be empty.
     */
    private var countries: List<CountryManager.Country>? = null

    override fun attachView(view: MainFilterContract.View?) {
        super.attachView(view)
        RewardAdHandle.getInstance().loadInfo()
    }

    override fun getCountries() = countries

    override fun loadCountries() {
        call {
            val list = CountryManager.getInstance().getCountries()
            val vipInfo = VipManager.getInstance().getVipInfo()
            withContext(mainDispatcher) {
                countries = list
                // An empty list is kept too and reported as onDataEmpty; onLoadingDone follows
                // either way.
                if (list.isEmpty()) {
                    view?.onDataEmpty()
                } else {
                    view?.onDataGet(list, vipInfo)
                }
                view?.onLoadingDone()
            }
        }
    }

    override fun startLive() {
        call {
            // The toast shows only after the request returns; a failure is reported by call
            // instead.
            RestClient.builder().url("/xchat/home/homeApi/StartLive").build(BaseResponse::class.java).execute()
            withContext(mainDispatcher) {
                CommonToast.show(KlCore.getContext().getString(R.string.home_live_started))
            }
        }
    }

    override fun loadLureInfo() {
        exec {
            val info = LureManager.getInstance().loadLureInfo()
            withContext(mainDispatcher) {
                view?.onLureInfo(info)
            }
        }
    }

    override fun showLure(info: LureInfo, reload: Boolean) {
        // Without reload, the given offer shows at once.
        if (!reload) {
            view?.showLureDialog(info)
            return
        }
        exec {
            val fresh = LureManager.getInstance().loadLureInfo()
            withContext(mainDispatcher) {
                // A null reload shows nothing, not even the older offer.
                if (fresh != null) {
                    view?.onLureInfo(fresh)
                    view?.showLureDialog(fresh)
                }
            }
        }
    }

    override fun loadLiveShowConfig() {
        call {
            val config = RestClient.builder().url("/xchat/home/homeApi/GetLiveShowConfig")
                .build(LiveShowConfig::class.java).execute()
            withContext(mainDispatcher) {
                view?.onLiveShowConfig(config)
            }
        }
    }

    override fun loadLuckyGameConfig() {
        // The first load passes true; onLuckyGameClick makes the same request with false.
        loadLuckyGame(true)
    }

    /** Back from the game or the task, the entry may change (diamonds got or spent). */
    override fun onLuckyGameClick() {
        loadLuckyGame(false)
    }

    /**
     * Passes the server's showDiamond and the caller's isShow to the view.
     */
    private fun loadLuckyGame(isShow: Boolean) {
        call {
            val config = RestClient.builder().url("/xchat/home/homeApi/GetLuckyGameConfig")
                .build(LuckyGameConfig::class.java).execute()
            withContext(mainDispatcher) {
                view?.updateLuckyGame(config.showDiamond, isShow)
            }
        }
    }

    override fun refreshVipInfo() {
        call {
            // With no VIP info, nothing reaches the view and no error shows.
            val info = VipManager.getInstance().getVipInfo() ?: return@call
            withContext(mainDispatcher) {
                view?.onVipInfoGot(info)
            }
        }
    }

    override fun isAdEnabled() = RewardAdHandle.getInstance().isEnabled()

    /**
     * Zero or fewer remaining times counts as the limit reached.
     */
    override fun isAdLimitReached() = RewardAdHandle.getInstance().getRemainingTimes() <= 0

    /** Runs block in exec; a failure is shown to the user. */
    private fun call(block: suspend CoroutineScope.() -> Unit) {
        exec {
            try {
                block()
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                }
            }
        }
    }

    /**
     * showDiamond stays false when the JSON lacks show_diamond.
     */
    class LuckyGameConfig : BaseResponse() {
        @SerializedName("show_diamond")
        var showDiamond: Boolean = false
    }
}
