// Stand-in for the ad network SDK under the app's ad managers (not served): it has no ad to show, so every load
// ends in NO_FILL, unless a test's own call to fill() has given it one. Loads and shows answer on the main thread.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;

public final class AdNetwork {
    public static final int NO_FILL = 3;

    public enum Format { REWARDED, INTERSTITIAL, BANNER }

    public interface LoadListener {
        void onLoaded(Ad ad);

        void onFailed(int errorCode);
    }

    public interface ShowListener {
        void onShown();

        void onRewarded(String rewardId);

        void onClosed();
    }

    /** A loaded ad; a rewarded one grants its reward when watched to the end. */
    public static final class Ad {
        private final Format format;
        private final String rewardId;

        private Ad(Format format, String rewardId) {
            this.format = format;
            this.rewardId = rewardId;
        }

        public Format getFormat() {
            return format;
        }

        /** Plays the ad full screen at the placement: shown, watched (rewarded, if it gives a reward), closed. */
        public void show(Context context, int placement, ShowListener listener) {
            main().post(() -> {
                listener.onShown();
                if (format == Format.REWARDED && rewardId != null) {
                    listener.onRewarded(rewardId);
                }
                listener.onClosed();
            });
        }

        /** The view of a banner ad, a banner's 50dp high. */
        public View createView(Context context) {
            View view = new View(context);
            view.setBackgroundColor(Color.LTGRAY);
            view.setContentDescription("ad");
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (50 * context.getResources().getDisplayMetrics().density)));
            return view;
        }
    }

    private static final Map<Format, Deque<Ad>> INVENTORY = new EnumMap<>(Format.class);

    private AdNetwork() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void load(Context context, Format format, int placement, LoadListener listener) {
        main().post(() -> {
            Ad ad;
            synchronized (INVENTORY) {
                Deque<Ad> ads = INVENTORY.get(format);
                ad = ads == null ? null : ads.poll();
            }
            if (ad != null) {
                listener.onLoaded(ad);
            } else {
                listener.onFailed(NO_FILL);
            }
        });
    }

    /** Gives the network one ad of the format to serve to the next load (rewardId null: no reward). */
    public static void fill(Format format, String rewardId) {
        synchronized (INVENTORY) {
            INVENTORY.computeIfAbsent(format, f -> new ArrayDeque<>()).add(new Ad(format, rewardId));
        }
    }
}
