package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * Posted when a message arrives, or when a conversation's messages are deleted or cleared.
 */
public class GetMessageEvent {
    public DisplayMessage message;
    /** The conversation of targetId was removed. */
    public boolean deleted;
    /** The messages of targetId were cleared. */
    public boolean isClear;
    private String targetId;

    public GetMessageEvent() {
    }

    public GetMessageEvent(DisplayMessage message) {
        this.message = message;
        this.targetId = message.getTargetId();
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** The received message's id in the store; 0 for a clear notice. */
    public int getMessageId() {
        return message == null ? 0 : message.getMessageId();
    }
}
