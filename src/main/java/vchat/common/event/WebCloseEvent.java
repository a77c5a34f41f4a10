package vchat.common.event;

/**
 * Posted when the web page screen closes.
 */
public class WebCloseEvent {
}
