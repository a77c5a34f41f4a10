package vchat.common.event;

/**
 * Posted when the free matches left today changed.
 */
public class MatchCountChangeEvent {
    private final int count;

    public MatchCountChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
