package vchat.common.event;

/**
 * Posted just before the match video page opens.
 */
public class MatchVideoEvent {
}
