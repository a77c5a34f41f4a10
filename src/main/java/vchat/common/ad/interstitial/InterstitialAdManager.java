package vchat.common.ad.interstitial;

import android.content.Context;

import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.List;

import adnetwork.AdNetwork;

/**
 * Full-screen interstitial ads. One ad is loaded ahead and kept until shown at a position.
 */
public class InterstitialAdManager {
    /** The position a load without one asks for: an ad kept for whichever place shows it first. */
    public static final int PRELOAD_POSITION = 0;
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

    public interface IInterstitialListener {
        void onAdLoaded(int position);

        void onAdFailed(int position);

        void onAdClosed(int position);

        void onAdShown(int position);
    }

    private AdNetwork.Ad ready;
    private boolean loading;
    private final List<Object[]> waiting = new ArrayList<>();

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Integer position) {
        loadAd(position == null ? PRELOAD_POSITION : position, null);
    }

    /** Loads an ad unless one is ready; listener, if given, hears whether it loaded. */
    public void loadAd(int position, IInterstitialListener listener) {
        if (ready != null) {
            if (listener != null) {
                listener.onAdLoaded(position);
            }
            return;
        }
        waiting.add(new Object[]{position, listener});
        if (loading) {
            return;
        }
        loading = true;
        AdNetwork.load(KlCore.getContext(), AdNetwork.Format.INTERSTITIAL, position, new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(AdNetwork.Ad ad) {
                loading = false;
                ready = ad;
                for (Object[] w : takeWaiting()) {
                    if (w[1] != null) {
                        ((IInterstitialListener) w[1]).onAdLoaded((Integer) w[0]);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {
                loading = false;
                for (Object[] w : takeWaiting()) {
                    if (w[1] != null) {
                        ((IInterstitialListener) w[1]).onAdFailed((Integer) w[0]);
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return ready != null;
    }

    /** Plays the loaded ad over the screen of context; without an ad or a screen the listener hears onAdFailed. */
    public void show(Context context, int position, IInterstitialListener listener) {
        AdNetwork.Ad ad = ready;
        if (ad == null || context == null) {
            if (listener != null) {
                listener.onAdFailed(position);
            }
            return;
        }
        ready = null;
        ad.show(context, position, new AdNetwork.ShowListener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShown(position);
                }
            }

            @Override
            public void onRewarded(String rewardId) {
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onAdClosed(position);
                }
            }
        });
    }

    private List<Object[]> takeWaiting() {
        List<Object[]> list = new ArrayList<>(waiting);
        waiting.clear();
        return list;
    }
}
