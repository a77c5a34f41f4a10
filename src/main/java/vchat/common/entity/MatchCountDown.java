package vchat.common.entity;

/**
 * The last page of the match cards: the countdown to the next cards.
 */
public class MatchCountDown {
}
