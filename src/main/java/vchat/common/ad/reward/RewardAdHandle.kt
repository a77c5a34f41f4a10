package vchat.common.ad.reward

import android.app.Activity
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import vchat.common.event.Ad10CountChangeEvent
import vchat.common.event.GotAdsEvent

/**
 * The reward ads of the home treasure box: plays one, and claims its reward from the server, which
 * counts the views left today.
 */
class RewardAdHandle private constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var enabled = true

    /** The views left today; unknown (not limited) until the server has told. */
    @Volatile
    private var remaining = Int.MAX_VALUE

    fun isEnabled() = enabled

    fun getRemainingTimes() = remaining

    /** Asks the server whether the box offers ads and how many are left today. */
    fun loadInfo() {
        scope.launch {
            try {
                val info = RestClient.builder().url("/xchat/home/homeApi/GetAdRewardInfo")
                    .build(Info::class.java).execute()
                withContext(Dispatchers.Main) {
                    enabled = info.enable
                    remaining = info.remaining
                    EventBus.getDefault().post(GotAdsEvent())
                    EventBus.getDefault().post(Ad10CountChangeEvent())
                }
            } catch (e: RuntimeException) {
                // kept as before: the box still offers ads
            }
        }
    }

    /** Loads a reward ad for the box and plays it; listener hears how it went. */
    fun show(activity: Activity?, listener: RewardAdManager.IRewardAd) {
        RewardAdManager.getInstance().loadAd(activity, POSITION, object : RewardAdManager.IRewardAd {
            override fun onLoaded(position: Int) {
                RewardAdManager.getInstance().show(activity, position)
            }

            override fun onAdLoading(position: Int) = listener.onAdLoading(position)

            override fun onFailed(position: Int) = listener.onFailed(position)

            override fun onAdShowFailed(position: Int) = listener.onAdShowFailed(position)

            override fun onAdNotReady(position: Int) = listener.onAdNotReady(position)

            override fun onRewarded(rewarded: Boolean, rewardId: String, position: Int) =
                listener.onRewarded(rewarded, rewardId, position)

            override fun onAdClosed(position: Int) = listener.onAdClosed(position)
        })
    }

    /** Claims the reward of a watched ad; the views left are counted again. */
    fun reward(activity: Activity?, position: Int, rewardId: String) {
        scope.launch {
            try {
                val info = RestClient.builder().url("/xchat/home/homeApi/AdReward")
                    .params("position", position)
                    .params("reward_id", rewardId)
                    .build(Info::class.java).execute()
                withContext(Dispatchers.Main) {
                    remaining = info.remaining
                    EventBus.getDefault().post(Ad10CountChangeEvent())
                }
            } catch (e: RuntimeException) {
                loadInfo()
            }
        }
    }

    class Info : BaseResponse() {
        var enable: Boolean = true

        @SerializedName("remaining")
        var remaining: Int = 0
    }

    companion object {
        const val POSITION = 10
        private val INSTANCE = RewardAdHandle()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
