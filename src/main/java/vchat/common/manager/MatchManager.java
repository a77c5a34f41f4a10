package vchat.common.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.response.MatchData;
import vchat.common.widget.MatchFaceVideoView;

/**
 * State of the match page kept across its screens: whether it is in the foreground, the page shown, whether
 * its pager is being dragged, and whether the payment under way was started from it.
 */
public class MatchManager {
    private static final MatchManager INSTANCE = new MatchManager();

    private volatile boolean fragmentVisible;
    private volatile boolean scrolling;
    private volatile int currentPosition;
    private volatile boolean matchPay;
    private volatile MatchData cachedData;
    private volatile boolean animationPending;
    private final List<WeakReference<MatchFaceVideoView>> videoViews = new ArrayList<>();

    public static MatchManager getInstance() {
        return INSTANCE;
    }

    /** Whether the match page is in the foreground. */
    public boolean isPageVisible() {
        return fragmentVisible;
    }

    public void setFragmentVisible(boolean visible) {
        fragmentVisible = visible;
    }

    /** Whether the pager is being dragged, so no page plays. */
    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void setMatchPay(boolean matchPay) {
        this.matchPay = matchPay;
    }

    /** The round the user has seen to its end, kept until the next one is due. */
    public void cacheMatchData(MatchData data) {
        cachedData = data;
    }

    public MatchData getCachedData() {
        return cachedData;
    }

    public void clearCache() {
        cachedData = null;
    }

    /** The next card shown plays its one-shot animation (a VIP was just bought). */
    public boolean isAnimationPending() {
        return animationPending;
    }

    public void setAnimationPending(boolean pending) {
        animationPending = pending;
    }

    /** The card videos, stopped together when the cards go. */
    public synchronized void registerVideoView(MatchFaceVideoView view) {
        videoViews.add(new WeakReference<>(view));
    }

    /** The cards' view is gone: their videos stop. */
    public synchronized void release() {
        for (WeakReference<MatchFaceVideoView> ref : videoViews) {
            MatchFaceVideoView view = ref.get();
            if (view != null) {
                view.release();
            }
        }
        videoViews.clear();
        fragmentVisible = false;
        scrolling = false;
    }
}
