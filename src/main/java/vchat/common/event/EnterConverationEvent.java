package vchat.common.event;

/**
 * A conversation screen was opened for targetId.
 */
public class EnterConverationEvent {
    private String targetId;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
