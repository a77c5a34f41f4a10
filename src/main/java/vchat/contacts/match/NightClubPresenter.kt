/*
 * NightClubContract.View is driven from here. Attaching a view loads the config, stores it in
 * NightClubManager and reports the club as open or closed. For an open club with a speed-up
 * product, it then loads that product too. startMatch and cancelWaiting send their request, update
 * the shared partner state in NightClubManager, then notify the view. Any RuntimeException they
 * meet is reported through onMatchFailed.
 */
package vchat.contacts.match

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.entity.NightClubConfig
import vchat.common.entity.response.ProductInfoResponse
import vchat.common.greendao.user.User
import vchat.common.live.NightClubManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException
import vchat.contacts.match.contract.NightClubContract

/**
 * Loads the night club's config as soon as it has a view, and matches the user with a host.
 */
class NightClubPresenter : ForegroundPresenter<NightClubContract.View>() {

    override fun attachView(view: NightClubContract.View?) {
        super.attachView(view)
        // Runs on every attach, so a re-attached view gets the config again.
        loadConfig()
    }

    private fun loadConfig() {
        exec {
            // Set once the config reached the view, so a later failure of the product request does
            // not replace it with the unavailable state.
            var shown = false
            try {
                val config = RestClient.builder().url("/xchat/nightclub/nightclubApi/GetConfig")
                    .build(NightClubConfig::class.java).execute()
                // Stored before the view is told, so code reading NightClubManager sees the same
                // config the screen shows.
                NightClubManager.getInstance().config = config
                withContext(mainDispatcher) {
                    if (config.open) view?.onNightClubConfig(config) else view?.onNightClubClosed()
                }
                shown = true
                // Only an open club with a positive product id fetches the product; an id of 0 or
                // less skips it.
                if (config.open && config.speedupProductId > 0) {
                    val product = RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById")
                        .params("product_id", config.speedupProductId.toInt())
                        .build(ProductInfoResponse::class.java).execute().info
                    withContext(mainDispatcher) {
                        view?.onProductInfo(product)
                    }
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    if (!shown) view?.onNightClubConfig(null)
                }
            }
        }
    }

    /** partnerId: a given host, 0 any. */
    fun startMatch(partnerId: Long) {
        exec {
            try {
                val result = RestClient.builder().url("/xchat/nightclub/nightclubApi/StartMatch")
                    .params("partner_id", partnerId)
                    .build(MatchResult::class.java).execute()
                // The partner (null while still waiting) and the match type go into
                // NightClubManager before the view reacts, so screens opened from onMatchStarted
                // can read them.
                NightClubManager.getInstance().partnerUser = result.partner
                NightClubManager.getInstance().matchType = result.matchType
                withContext(mainDispatcher) {
                    view?.onMatchStarted(result.partner)
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    view?.onMatchFailed(LocaleException(e).message)
                }
            }
        }
    }

    fun cancelMatch() {
        cancelWaiting(0)
    }

    /** Stops waiting for the host [partnerId] (0: for any host). */
    fun cancelWaiting(partnerId: Long) {
        exec {
            try {
                RestClient.builder().url("/xchat/nightclub/nightclubApi/CancelMatch")
                    .params("partner_id", partnerId)
                    .build(BaseResponse::class.java).execute()
                // Cleared only after the server accepted the cancel; on failure the stored partner
                // stays.
                NightClubManager.getInstance().partnerUser = null
                withContext(mainDispatcher) {
                    view?.onCancelMatchSuccess()
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    view?.onMatchFailed(LocaleException(e).message)
                }
            }
        }
    }

    /** The user's VIP state: a VIP's matching is sped up. */
    fun refreshVip() {
        exec(false) {
            val info = VipManager.getInstance().getVipInfo()
            withContext(mainDispatcher) {
                view?.onVipInfoLoaded(info)
            }
        }
    }

    /** Loads the product that speeds matching up, for the user to buy. */
    fun purchaseSpeedUp(productId: Int) {
        // No catch here: a failure is left to exec, and the view gets no onProductInfo call.
        exec(true) {
            val product = RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById")
                .params("product_id", productId)
                .build(ProductInfoResponse::class.java).execute().info
            withContext(mainDispatcher) {
                view?.onProductInfo(product)
            }
        }
    }

    /**
     * StartMatch's answer; partner uses Gson's default field name, match_type is mapped by
     * SerializedName and stays 0 when absent.
     */
    class MatchResult : BaseResponse() {
        var partner: User? = null

        @SerializedName("match_type")
        var matchType: Int = 0
    }
}
