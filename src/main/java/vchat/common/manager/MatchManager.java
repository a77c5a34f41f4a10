package vchat.common.manager;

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

    public static MatchManager getInstance() {
        return INSTANCE;
    }

    /** Whether the match page is in the foreground. */
    public boolean isMatching() {
        return fragmentVisible;
    }

    public void setFragmentVisible(boolean visible) {
        fragmentVisible = visible;
    }

    /** Whether the pager is being dragged, so no page plays. */
    public boolean isPaused() {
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
}
