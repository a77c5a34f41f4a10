package vchat.common.event;

/**
 * Asks to show the gift pack giftId.
 */
public class ShowGiftPackEvent {
    private final long giftId;

    public ShowGiftPackEvent(long giftId) {
        this.giftId = giftId;
    }

    public long getGiftId() {
        return giftId;
    }
}
