package vchat.common.event;

import vchat.common.im.bean.DisplayMessage;

/**
 * Posted when a forwarded message was sent to all its recipients (no message), or when a media
 * message was stored (isUpdate false) or answered by the IM (isUpdate true, isSuccess).
 */
public class MessageSendSuccessEvent {
    public boolean isUpdate;
    public boolean isSuccess;
    public DisplayMessage message;
    public Object extra;

    public MessageSendSuccessEvent() {
    }
}
