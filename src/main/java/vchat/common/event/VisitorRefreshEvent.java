package vchat.common.event;

/**
 * Posted when the visitor row was hidden from the conversation list.
 */
public class VisitorRefreshEvent {
}
