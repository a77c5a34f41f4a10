package vchat.common.event;

import vchat.common.entity.RoomUser;
import vchat.common.im.bean.RoomOperation;

/** An operation in the room: closed, a seat asked for, an invitation answered, a user taken off a seat. */
public class RoomOperationEvent {
    private RoomOperation operation;
    private long roomId;
    private RoomUser user;
    private int seatId;

    public RoomOperation getOperation() {
        return operation;
    }

    public void setOperation(RoomOperation operation) {
        this.operation = operation;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public RoomUser getUser() {
        return user;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }
}
