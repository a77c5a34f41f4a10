package vchat.common.event;

import java.util.List;

/**
 * Local pictures or videos picked to send in the conversation on screen.
 */
public class SendImagesEvent {
    private final List<String> medias;

    public SendImagesEvent(List<String> medias) {
        this.medias = medias;
    }

    public List<String> getMedias() {
        return medias;
    }
}
