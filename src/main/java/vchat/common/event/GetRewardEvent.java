package vchat.common.event;

/**
 * Posted when a reward page reports a reward was collected.
 */
public class GetRewardEvent {
}
