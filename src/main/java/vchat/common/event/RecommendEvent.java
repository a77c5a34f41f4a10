package vchat.common.event;

/**
 * A round of match cards was shown: how many users it holds.
 */
public class RecommendEvent {
    private final String count;

    public RecommendEvent(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
