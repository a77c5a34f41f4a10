package vchat.common.event;

/**
 * Posted by the message box when its unread counts may have changed.
 */
public class ConversationListUnreadCountEvent {
}
