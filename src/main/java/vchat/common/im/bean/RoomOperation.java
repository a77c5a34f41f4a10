package vchat.common.im.bean;

/** What happened in a voice room, as RoomOperationEvent tells it. */
public enum RoomOperation {
    CLOSE_ROOM,
    APPLY_MICRO,
    INVITE_MICRO,
    ACCEPT_INVITE,
    REJECT_INVITE,
    BEEN_KICK_SEAT
}
