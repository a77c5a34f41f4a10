package vchat.common.event;

/**
 * A sticker picture picked to send in the conversation on screen.
 */
public class SendStickerPngEvent {
    private final String sticker;

    public SendStickerPngEvent(String sticker) {
        this.sticker = sticker;
    }

    public String getSticker() {
        return sticker;
    }
}
