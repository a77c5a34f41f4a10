/*
 * Describes one gift given in a voice room, sent as a chat-room message that is not stored: the
 * room, the gift, how many, and who gave it to whom. The fields are set only by the five-argument
 * constructor; the empty constructor leaves them at zero or null.
 */
package vchat.common.greendao.im.room;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.RoomUser;

/** A gift given in a voice room, as its chat room tells it. */
@MessageTag(value = "FM:RoomGiftMsg", flag = MessageTag.NONE)
public class ImRoomGiftBean extends MessageContent {
    private long room_id;
    private GiftInfo gift_info;
    /**
     * How many of the gift were given in this one message.
     */
    private int num;
    private RoomUser from_user;
    private RoomUser to_user;

    public ImRoomGiftBean() {
    }

    public ImRoomGiftBean(long roomId, GiftInfo giftInfo, int num, RoomUser fromUser, RoomUser toUser) {
        this.room_id = roomId;
        this.gift_info = giftInfo;
        this.num = num;
        this.from_user = fromUser;
        this.to_user = toUser;
    }

    public long getRoom_id() {
        return room_id;
    }

    public GiftInfo getGift_info() {
        return gift_info;
    }

    public int getNum() {
        return num;
    }

    public RoomUser getFrom_user() {
        return from_user;
    }

    public RoomUser getTo_user() {
        return to_user;
    }
}
