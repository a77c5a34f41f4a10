package vchat.common.event;

/**
 * What happened to the live room this user is in: the host ended the show, or this user left it.
 */
public class LiveShowEvent {
    private static final int END = 1;
    private static final int LEAVE = 2;

    private final int eventType;

    public LiveShowEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }

    public static int endType() {
        return END;
    }

    public static int leaveType() {
        return LEAVE;
    }
}
