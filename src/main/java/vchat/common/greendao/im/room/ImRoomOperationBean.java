package vchat.common.greendao.im.room;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;

/**
 * An operation addressed to this user in a voice room: operation_type 1 a user asks for a seat, 2 seated by
 * the host, 4 invited to a seat, 5/6 invitation accepted/refused, 7 taken off the seat, 8 put out of the room.
 */
@MessageTag(value = "FM:RoomOperationMsg", flag = MessageTag.NONE)
public class ImRoomOperationBean extends MessageContent {
    private long room_id;
    private int operation_type;
    private RoomUser operation_user;
    private int seat_id;

    public ImRoomOperationBean() {
    }

    public ImRoomOperationBean(long roomId, int operationType, RoomUser operationUser, int seatId) {
        this.room_id = roomId;
        this.operation_type = operationType;
        this.operation_user = operationUser;
        this.seat_id = seatId;
    }

    public long getRoom_id() {
        return room_id;
    }

    public int getOperation_type() {
        return operation_type;
    }

    public RoomUser getOperation_user() {
        return operation_user;
    }

    public int getSeat_id() {
        return seat_id;
    }
}
