package vchat.common.event;

/**
 * Posted when the match cards were loaded, with the number of users among them.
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
