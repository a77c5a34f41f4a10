package vchat.common.event;

/**
 * Posted when the match call must close: the peer hung up or dropped, the connection was lost, a charge
 * failed, or a new match replaced it.
 */
public class MatchVideoHangupEvent {
}
