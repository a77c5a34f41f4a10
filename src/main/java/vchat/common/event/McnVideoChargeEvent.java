package vchat.common.event;

/**
 * Posted when a per-minute charge of a call with an MCN user failed for want of diamonds.
 */
public class McnVideoChargeEvent {
}
