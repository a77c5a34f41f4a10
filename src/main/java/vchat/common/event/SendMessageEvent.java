package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * Posted when a message of this user was sent.
 */
public class SendMessageEvent {
    public DisplayMessage message;

    public SendMessageEvent(DisplayMessage message) {
        this.message = message;
    }
}
