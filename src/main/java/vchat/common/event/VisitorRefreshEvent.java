package vchat.common.event;

/**
 * Posted when the visitors row was taken off the conversation list.
 */
public class VisitorRefreshEvent {
}
