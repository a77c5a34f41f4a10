package vchat.common.entity;

/**
 * The page after the last match card: the count down to the next round.
 */
public class MatchCountDown {
}
