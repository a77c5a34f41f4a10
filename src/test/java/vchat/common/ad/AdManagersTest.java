package vchat.common.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import adnetwork.AdNetwork;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;

public class AdManagersTest extends AppTestCase {
    private final List<String> heard = new ArrayList<>();
    private MainActivity main;

    @Before
    public void openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RewardAdManager.IRewardAd rewardListener() {
        return new RewardAdManager.IRewardAd() {
            @Override
            public void onAdLoading(int position) {
                heard.add("loading " + position);
            }

            @Override
            public void onFailed(int position) {
                heard.add("failed " + position);
            }

            @Override
            public void onAdShowFailed(int position) {
                heard.add("show failed " + position);
            }

            @Override
            public void onRewarded(boolean rewarded, String rewardId, int position) {
                heard.add("rewarded " + rewarded + " " + rewardId + " " + position);
            }

            @Override
            public void onAdClosed(int position) {
                heard.add("closed " + position);
            }
        };
    }

    private InterstitialAdManager.IInterstitialListener interstitialListener() {
        return new InterstitialAdManager.IInterstitialListener() {
            @Override
            public void onAdLoaded(int position) {
                heard.add("loaded " + position);
            }

            @Override
            public void onAdFailed(int position) {
                heard.add("failed " + position);
            }

            @Override
            public void onAdClosed(int position) {
                heard.add("closed " + position);
            }

            @Override
            public void onAdShown(int position) {
                heard.add("shown " + position);
            }
        };
    }

    @Test
    public void rewardAdWithNoneToShowFails() {
        HellowAdManager.getInstance().showRewardAd(main, 21, rewardListener());
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("loading 21", "failed 21"), heard);
    }

    @Test
    public void rewardAdPlaysAndRewards() {
        AdNetwork.fill(AdNetwork.Format.REWARDED, "r1");
        HellowAdManager.getInstance().showRewardAd(main, 21, rewardListener());
        waitFor(() -> heard.contains("closed 21"));
        assertEquals(List.of("loading 21", "rewarded true r1 21", "closed 21"), heard);
    }

    @Test
    public void listenerMayShowThePreloadedAdItselfOnce() {
        AdNetwork.fill(AdNetwork.Format.REWARDED, null);
        RewardAdManager.getInstance().preload(main);
        waitFor(RewardAdManager.getInstance()::isReady);
        RewardAdManager.IRewardAd listener = rewardListener();
        HellowAdManager.getInstance().showRewardAd(main, 7, new RewardAdManager.IRewardAd() {
            @Override
            public void onLoaded(int position) {
                heard.add("loaded " + position);
                RewardAdManager.getInstance().show(main, position);
            }

            @Override
            public void onFailed(int position) {
                listener.onFailed(position);
            }

            @Override
            public void onAdShowFailed(int position) {
                listener.onAdShowFailed(position);
            }

            @Override
            public void onRewarded(boolean rewarded, String rewardId, int position) {
                listener.onRewarded(rewarded, rewardId, position);
            }

            @Override
            public void onAdClosed(int position) {
                listener.onAdClosed(position);
            }
        });
        waitFor(() -> heard.contains("closed 7"));
        // an ad closed before its end gives no reward
        assertEquals(List.of("loaded 7", "rewarded false  7", "closed 7"), heard);
    }

    @Test
    public void rewardAdNeedsAScreen() {
        AdNetwork.fill(AdNetwork.Format.REWARDED, "r2");
        HellowAdManager.getInstance().showRewardAd(null, 21, rewardListener());
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("loading 21", "show failed 21"), heard);
        HellowAdManager.getInstance().showRewardAd(main, 21, rewardListener());
        waitFor(() -> heard.contains("closed 21"));
    }

    @Test
    public void interstitialShowsWhenThereIsOne() {
        HellowAdManager.getInstance().showInterstitial(main, 42, interstitialListener());
        waitFor(() -> heard.contains("failed 42"));
        AdNetwork.fill(AdNetwork.Format.INTERSTITIAL, null);
        HellowAdManager.getInstance().showInterstitial(main, 42, interstitialListener());
        waitFor(() -> heard.contains("closed 42"));
        assertEquals(List.of("failed 42", "loaded 42", "shown 42", "closed 42"), heard);
    }
}
