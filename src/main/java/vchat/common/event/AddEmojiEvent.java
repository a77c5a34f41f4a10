package vchat.common.event;

/**
 * An emoji tapped on the emoji panel, to be put into the chat input.
 */
public class AddEmojiEvent {
    private final Object emoji;

    public AddEmojiEvent(Object emoji) {
        this.emoji = emoji;
    }

    public Object getEmoji() {
        return emoji;
    }
}
