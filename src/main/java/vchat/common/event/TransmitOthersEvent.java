/*
 * Carries the forwarded messages to the open conversation; the list is kept as given and exposed
 * as the same object.
 */
package vchat.common.event;

import java.util.List;

import vchat.common.im.bean.DisplayMessage;

/**
 * Messages forwarded into the conversation on screen.
 */
public class TransmitOthersEvent {
    private final List<DisplayMessage> messages;

    public TransmitOthersEvent(List<DisplayMessage> messages) {
        this.messages = messages;
    }

    public List<DisplayMessage> getMessages() {
        return messages;
    }
}
