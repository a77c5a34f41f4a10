package vchat.common.event;

/** Posted by RoomManager for the room screen. */
public class RoomInfoChangeEvent {
}
