package vchat.common.event;

/**
 * Posted when the draft of a conversation changed.
 */
public class DraftMsgEvent {
    public String targetId;

    public DraftMsgEvent(String conversationId) {
        targetId = conversationId;
    }
}
