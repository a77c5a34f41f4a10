package vchat.common.event;

/**
 * Asks to delete a friend.
 */
public class DeleteFriendEvent {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
