package vchat.common.event;

import vchat.common.im.bean.DisplayConversation;

/**
 * Posted when the messages of a conversation were marked read.
 */
public class ReadStatusEvent {
    public DisplayConversation.DisplayConversationType conversationType;
    public String targetId;

    public ReadStatusEvent(DisplayConversation.DisplayConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }
}
