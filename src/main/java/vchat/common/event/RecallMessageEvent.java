package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * Posted when a message was recalled; message holds the recall notice in its place.
 */
public class RecallMessageEvent {
    public DisplayMessage message;

    public RecallMessageEvent(DisplayMessage message) {
        this.message = message;
    }
}
