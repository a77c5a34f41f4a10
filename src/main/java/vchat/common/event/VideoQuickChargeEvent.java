package vchat.common.event;

/**
 * Asks the running call screen to show its quick recharge.
 */
public class VideoQuickChargeEvent {
}
