package vchat.faceme.message.view.iv;

import vchat.common.entity.GiftBean;

/** The screen that sends the gift picked on the room gift panel. */
public interface IRoomSendGift {
    void onSendGift(int pos, GiftBean giftBean);
}
