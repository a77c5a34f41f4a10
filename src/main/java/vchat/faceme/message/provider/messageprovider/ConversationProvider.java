package vchat.faceme.message.provider.messageprovider;

/**
 * What the messages screens share: the conversation open on screen.
 */
public class ConversationProvider {
    private static final ConversationProvider INSTANCE = new ConversationProvider();
    private volatile String currentTargetId;
    private volatile boolean hasConversation;
    private volatile boolean inputEmpty = true;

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

    /** Whether the chat input on screen holds no text. */
    public void setInputEmpty(boolean empty) {
        inputEmpty = empty;
    }

    /** Forgets what the chat screen left behind when it closed. */
    public void clearCache(boolean all) {
        inputEmpty = true;
        if (all) {
            currentTargetId = null;
        }
    }
}
