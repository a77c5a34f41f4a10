package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * Posted when a message of a conversation changed in place.
 */
public class ConverMessageEvent {
    public DisplayMessage message;

    public ConverMessageEvent(DisplayMessage message) {
        this.message = message;
    }
}
