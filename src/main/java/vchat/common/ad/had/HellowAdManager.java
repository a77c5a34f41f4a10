package vchat.common.ad.had;

import android.content.Context;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;

/**
 * Shows an ad at a position in one call: the ad loaded ahead, or one loaded now, played as soon as it is there.
 */
public class HellowAdManager {
    private static final HellowAdManager INSTANCE = new HellowAdManager();

    public static HellowAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plays a rewarded ad at the position. The listener hears onLoaded first and may show the ad itself there;
     * otherwise it is shown right after.
     */
    public void showRewardAd(Context context, int position, RewardAdManager.IRewardAd listener) {
        RewardAdManager ads = RewardAdManager.getInstance();
        listener.onAdLoading(position);
        ads.loadAd(context, position, new RewardAdManager.IRewardAd() {
            @Override
            public void onLoaded(int id) {
                listener.onLoaded(id);
                if (ads.isReady()) {
                    ads.show(context, id);
                }
            }

            @Override
            public void onFailed(int id) {
                listener.onFailed(id);
            }

            @Override
            public void onAdShowFailed(int id) {
                listener.onAdShowFailed(id);
            }

            @Override
            public void onAdNotReady(int id) {
                listener.onAdNotReady(id);
            }

            @Override
            public void onRewarded(boolean rewarded, String rewardId, int id) {
                listener.onRewarded(rewarded, rewardId, id);
            }

            @Override
            public void onAdClosed(int id) {
                listener.onAdClosed(id);
            }
        });
    }

    /** Plays an interstitial ad at the position; listener may be null. */
    public void showInterstitial(Context context, int position, InterstitialAdManager.IInterstitialListener listener) {
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        if (ads.isReady()) {
            ads.show(context, position, listener);
            return;
        }
        ads.loadAd(position, new InterstitialAdManager.IInterstitialListener() {
            @Override
            public void onAdLoaded(int id) {
                if (listener != null) {
                    listener.onAdLoaded(id);
                }
                ads.show(context, id, listener);
            }

            @Override
            public void onAdFailed(int id) {
                if (listener != null) {
                    listener.onAdFailed(id);
                }
            }

            @Override
            public void onAdClosed(int id) {
            }

            @Override
            public void onAdShown(int id) {
            }
        });
    }
}
