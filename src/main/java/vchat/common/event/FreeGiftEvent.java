package vchat.common.event;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A free gift (an emoji effect) received from the user fromId during a call.
 */
public class FreeGiftEvent {

    /** The IM message of a free gift; delivered, not kept in the conversation. */
    @MessageTag(value = "FM:FreeGift", flag = MessageTag.NONE)
    public static class FreeGift extends MessageContent {
        public String giftUrl;
        public String effectUrl;

        public FreeGift(String giftUrl, String effectUrl) {
            this.giftUrl = giftUrl;
            this.effectUrl = effectUrl;
        }

        public String getEffectUrl() {
            return effectUrl;
        }
    }

    private final String fromId;
    private final FreeGift gift;

    public FreeGiftEvent(String fromId, FreeGift gift) {
        this.fromId = fromId;
        this.gift = gift;
    }

    public String getFromId() {
        return fromId;
    }

    public FreeGift getGift() {
        return gift;
    }

    @Override
    public String toString() {
        return "FreeGiftEvent{fromId=" + fromId + ", effectUrl=" + (gift == null ? null : gift.effectUrl) + "}";
    }
}
