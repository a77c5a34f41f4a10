package vchat.common.event;

import vchat.common.im.bean.RoomMessage;

/** A new message for the room's message list. */
public class RoomMessageEvent {
    private RoomMessage message;

    public RoomMessage getMessage() {
        return message;
    }

    public void setMessage(RoomMessage message) {
        this.message = message;
    }
}
