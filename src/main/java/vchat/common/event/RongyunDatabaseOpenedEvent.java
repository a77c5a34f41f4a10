package vchat.common.event;

/**
 * Posted when the IM store of the logged-in user is open.
 */
public class RongyunDatabaseOpenedEvent {
}
