package vchat.common.event;

/**
 * Posted when the unread message count may have changed; readers ask for the count again.
 */
public class MessageCountEvent {
    public int count;

    public MessageCountEvent(int count) {
        this.count = count;
    }
}
