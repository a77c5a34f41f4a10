package vchat.common.event;

/**
 * The counts behind the "me" tab's badge (stored visitor and task counts) changed.
 */
public class MeCountChangeEvent {
}
