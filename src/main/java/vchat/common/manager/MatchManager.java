package vchat.common.manager;

/**
 * State of the match page kept across its screens: whether the payment under way was started from it.
 */
public class MatchManager {
    private static final MatchManager INSTANCE = new MatchManager();

    private volatile boolean matchPay;

    public static MatchManager getInstance() {
        return INSTANCE;
    }

    public void setMatchPay(boolean matchPay) {
        this.matchPay = matchPay;
    }
}
