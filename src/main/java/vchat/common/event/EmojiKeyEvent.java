package vchat.common.event;

/**
 * A key pressed on the emoji panel (the delete key), to be applied to the chat input.
 */
public class EmojiKeyEvent {
    private final int key;

    public EmojiKeyEvent(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
