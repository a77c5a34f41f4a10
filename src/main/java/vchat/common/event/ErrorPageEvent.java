package vchat.common.event;

/**
 * Posted when a web page failed to show.
 */
public class ErrorPageEvent {
}
