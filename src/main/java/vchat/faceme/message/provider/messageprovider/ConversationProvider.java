package vchat.faceme.message.provider.messageprovider;

/**
 * What the messages screens share: the conversation open on screen.
 */
public class ConversationProvider {
    private static final ConversationProvider INSTANCE = new ConversationProvider();
    private volatile String currentTargetId;
    private volatile boolean hasConversation;

    public static ConversationProvider getInstance() {
        return INSTANCE;
    }

    /** The target of the chat on screen, or null. */
    public String getCurrentTargetId() {
        return currentTargetId;
    }

    public void setCurrentTargetId(String targetId) {
        currentTargetId = targetId;
    }

    /** Whether the messages tab shows any row. */
    public void setHasConversation(boolean hasConversation) {
        this.hasConversation = hasConversation;
    }
}
