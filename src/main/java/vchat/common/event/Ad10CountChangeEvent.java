package vchat.common.event;

/**
 * The number of reward ads left at the home treasure box (position 10) changed.
 */
public class Ad10CountChangeEvent {
}
