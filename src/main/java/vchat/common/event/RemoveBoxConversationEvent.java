package vchat.common.event;

/**
 * Posted when a conversation was deleted from the message box.
 */
public class RemoveBoxConversationEvent {
    private String targetId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
