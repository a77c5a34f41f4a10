/*
 * A plain holder for one night-club event: an event type, a start and end time, the sender, host
 * and receiver users, and a gift with its count. Producers fill it through the setters and
 * consumers read it through the getters. Nothing here checks the values or ties one field to
 * another.
 */
package vchat.common.event;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;

public class NightClubEvent {
    int eventType;
    long startTime;
    long endTime;
    /**
     * The fields are package-private, so code in the same package can also set them directly
     * without the setters.
     */
    UserBase sender;
    UserBase host;
    UserBase receiver;
    GiftBean gift;
    int giftNum;

    public long getStartTime() {
        return startTime;
    }

    public UserBase getReceiver() {
        return receiver;
    }

    public GiftBean getGift() {
        return gift;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEventType() {
        return eventType;
    }

    public UserBase getSender() {
        return sender;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setReceiver(UserBase receiver) {
        this.receiver = receiver;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setSender(UserBase sender) {
        this.sender = sender;
    }

    public void setHost(UserBase host) {
        this.host = host;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setReserved(int value) {
    }
}
