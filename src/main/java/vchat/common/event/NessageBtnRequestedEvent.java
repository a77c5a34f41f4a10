package vchat.common.event;

/**
 * A friend request was sent to friendId.
 */
public class NessageBtnRequestedEvent {
    private final long friendId;

    public NessageBtnRequestedEvent(long friendId) {
        this.friendId = friendId;
    }

    public long getFriendId() {
        return friendId;
    }
}
