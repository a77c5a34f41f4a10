package vchat.faceme.message.view.iv;

import vchat.common.entity.GiftBean;

/**
 * A screen that sends a gift picked on its gift panel.
 */
public interface ISendGift {
    void sendGiftMessage(String contactRyId, GiftBean giftBean);
}
