package vchat.common.ad.reward;

import android.content.Context;

import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adnetwork.AdNetwork;

/**
 * Rewarded video ads. One ad is loaded ahead and kept until shown; the position says where in the app it is
 * shown, and each position's listener hears how loading and watching went.
 */
public class RewardAdManager {
    /** The position a load without one asks for: an ad kept for whichever place shows it first. */
    public static final int PRELOAD_POSITION = 0;
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    public interface IRewardAd {
        default void onAdLoading(int position) {
        }

        default void onLoaded(int position) {
        }

        /** No ad could be loaded. */
        void onFailed(int position);

        /** A loaded ad could not be played. */
        void onAdShowFailed(int position);

        default void onAdNotReady(int position) {
        }

        /** After the ad was watched or left: rewarded tells whether its reward was earned. */
        void onRewarded(boolean rewarded, String rewardId, int position);

        void onAdClosed(int position);
    }

    private AdNetwork.Ad ready;
    private boolean loading;
    private final List<Object[]> waiting = new ArrayList<>();
    private final Map<Integer, IRewardAd> listeners = new HashMap<>();

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    public void preload(Context context) {
        loadAd(context, PRELOAD_POSITION);
    }

    public void loadAd(Integer position) {
        loadAd(null, position == null ? PRELOAD_POSITION : position);
    }

    public void loadAd(Context context, int position) {
        loadAd(context, position, null);
    }

    /** Loads an ad unless one is ready; listener, if given, also hears the show at this position. */
    public void loadAd(Context context, int position, IRewardAd listener) {
        if (listener != null) {
            listeners.put(position, listener);
        }
        if (ready != null) {
            if (listener != null) {
                listener.onLoaded(position);
            }
            return;
        }
        waiting.add(new Object[]{position, listener});
        if (loading) {
            return;
        }
        loading = true;
        AdNetwork.load(context != null ? context : KlCore.getContext(), AdNetwork.Format.REWARDED, position,
                new AdNetwork.LoadListener() {
                    @Override
                    public void onLoaded(AdNetwork.Ad ad) {
                        loading = false;
                        ready = ad;
                        for (Object[] w : takeWaiting()) {
                            if (w[1] != null) {
                                ((IRewardAd) w[1]).onLoaded((Integer) w[0]);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        loading = false;
                        for (Object[] w : takeWaiting()) {
                            if (w[1] != null) {
                                ((IRewardAd) w[1]).onFailed((Integer) w[0]);
                            }
                        }
                    }
                });
    }

    public boolean isReady() {
        return ready != null;
    }

    /** Plays the loaded ad over the screen of context; without an ad, the position's listener hears onAdNotReady. */
    public void show(Context context, int position) {
        IRewardAd listener = listeners.remove(position);
        AdNetwork.Ad ad = ready;
        if (ad == null) {
            if (listener != null) {
                listener.onAdNotReady(position);
            }
            return;
        }
        if (context == null) {
            // no screen to play it over: the ad stays ready
            if (listener != null) {
                listener.onAdShowFailed(position);
            }
            return;
        }
        ready = null;
        ad.show(context, position, new AdNetwork.ShowListener() {
            private boolean rewarded;

            @Override
            public void onShown() {
            }

            @Override
            public void onRewarded(String rewardId) {
                rewarded = true;
                if (listener != null) {
                    listener.onRewarded(true, rewardId, position);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    if (!rewarded) {
                        listener.onRewarded(false, "", position);
                    }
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
