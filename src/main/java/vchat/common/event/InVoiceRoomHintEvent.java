package vchat.common.event;

/**
 * A call could not start because the user is in a voice room or video matching.
 */
public class InVoiceRoomHintEvent {
}
