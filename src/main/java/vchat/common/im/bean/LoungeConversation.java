package vchat.common.im.bean;

/**
 * The row that opens the message box (the lounge): the latest of its conversations and their unread count.
 */
public class LoungeConversation extends DisplayConversation {
    private final DisplayConversation latest;
    private int unread;
    private int count = 1;

    public LoungeConversation(DisplayConversation latest) {
        this.latest = latest;
        unread = latest.getUnreadMessageCount();
    }

    public void add(DisplayConversation conversation) {
        unread += conversation.getUnreadMessageCount();
        count++;
    }

    public DisplayConversation getLatest() {
        return latest;
    }

    /** How many conversations the box holds. */
    public int getCount() {
        return count;
    }

    @Override
    public int getUnreadMessageCount() {
        return unread;
    }

    @Override
    public DisplayMessage getMessage() {
        return latest.getMessage();
    }
}
