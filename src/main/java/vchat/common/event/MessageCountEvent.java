package vchat.common.event;

/**
 * Asks the unread badges to be counted again.
 */
public class MessageCountEvent {
    public int count;

    public MessageCountEvent(int count) {
        this.count = count;
    }
}
