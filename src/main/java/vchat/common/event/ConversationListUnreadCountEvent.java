package vchat.common.event;

/**
 * Posted when the unread counts of the message box changed.
 */
public class ConversationListUnreadCountEvent {
}
