package vchat.common.event;

/**
 * Posted when a web page granted the user a video match chance.
 */
public class GetVideoMatchChanceEvent {
}
