package vchat.common.event;

/**
 * The sign-up is done: its steps close.
 */
public class CloseLoginEvent {
}
