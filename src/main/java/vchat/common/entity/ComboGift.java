/*
 * Groups what one room gift send needs: the gift, how many, the room, the receiver's seat, and the
 * sending and receiving users. Every field starts as zero or null and is filled only through the
 * setters.
 */
package vchat.common.entity;

/** A room gift to send: count of one gift from a user to the user on a seat. */
public class ComboGift {
    /**
     * How many of the gift go out in one send; it is 0 until setCount is called.
     */
    private int count;
    private GiftBean giftBean;
    private long roomId;
    private int seatId;
    private RoomUser fromUser;
    private RoomUser toUser;

    public ComboGift() {
    }

    /**
     * Returns its argument unchanged; it neither copies the gift nor touches any ComboGift.
     */
    public static GiftBean getFromGiftBean(GiftBean gift) {
        return gift;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public GiftBean getGiftBean() {
        return giftBean;
    }

    public void setGiftBean(GiftBean giftBean) {
        this.giftBean = giftBean;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public RoomUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(RoomUser fromUser) {
        this.fromUser = fromUser;
    }

    public RoomUser getToUser() {
        return toUser;
    }

    public void setToUser(RoomUser toUser) {
        this.toUser = toUser;
    }
}
