package vchat.common.event;

/**
 * Posted when a forwarded message was sent to all its recipients.
 */
public class MessageSendSuccessEvent {
}
