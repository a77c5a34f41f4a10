package vchat.common.greendao.im.room;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.entity.RoomUser;

/**
 * The server's notification in a voice room's chat room: action_type 1 took a seat, 2 left a seat, 3/4 seat
 * closed/opened, 5/6 mic off/on, 7 announcement, 8 user joined, 9 user left, 10 time window started,
 * 11 overtime, 12 host closed, 13 dismissed, 14 game started, 15 game gift, 16 game closed.
 */
@MessageTag(value = "FM:RoomNtfMsg", flag = MessageTag.NONE)
public class ImRoomNtfBean extends MessageContent {
    private long room_id;
    private int action_type;
    private int seat_id;
    private RoomUser action_user;
    /** JSON: announcement, online_num, receive_user_ids, game_effect_url, gift_icon, gift_diamond_sum. */
    private String extra;

    public ImRoomNtfBean() {
    }

    public ImRoomNtfBean(long roomId, int actionType, int seatId, RoomUser actionUser, String extra) {
        this.room_id = roomId;
        this.action_type = actionType;
        this.seat_id = seatId;
        this.action_user = actionUser;
        this.extra = extra;
    }

    public long getRoom_id() {
        return room_id;
    }

    public int getAction_type() {
        return action_type;
    }

    public int getSeat_id() {
        return seat_id;
    }

    public RoomUser getAction_user() {
        return action_user;
    }

    public String getExtra() {
        return extra;
    }
}
