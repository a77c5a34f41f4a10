package vchat.common.event;

/**
 * Posted when messages of a conversation were deleted.
 */
public class DeleteMsgEvent {
    private final String targetId;

    public DeleteMsgEvent(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }
}
