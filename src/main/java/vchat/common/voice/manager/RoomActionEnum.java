package vchat.common.voice.manager;

/** What happened to the current voice room, as RoomManager tells its action listeners. */
public enum RoomActionEnum {
    JOINED_ROOM,
    LEAVE_ROOM,
    CLOSE_ROOMPAGE
}
