package vchat.common.provider;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.AddEmojiEvent;
import vchat.common.event.EmojiKeyEvent;

/**
 * Passes what an input panel types to the chat input on screen.
 */
public class InputProvider {

    public void insertText(String text) {
        EventBus.getDefault().post(new AddEmojiEvent(text));
    }

    public void sendKeyCode(int keyCode) {
        EventBus.getDefault().post(new EmojiKeyEvent(keyCode));
    }
}
