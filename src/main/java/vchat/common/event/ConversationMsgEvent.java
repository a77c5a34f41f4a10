package vchat.common.event;

/**
 * A text to send in the conversation on screen.
 */
public class ConversationMsgEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
