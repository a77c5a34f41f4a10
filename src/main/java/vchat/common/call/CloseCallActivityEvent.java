package vchat.common.call;

/**
 * Posted when the call screen closes.
 */
public class CloseCallActivityEvent {
}
