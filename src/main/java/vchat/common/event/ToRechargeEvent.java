package vchat.common.event;

/**
 * Posted when a match can't start for lack of diamonds; the match tab then offers the recharge.
 */
public class ToRechargeEvent {
}
