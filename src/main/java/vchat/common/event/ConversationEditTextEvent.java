package vchat.common.event;

/**
 * The chat input changed between blank and not blank: state 0 text appeared, 1 it became blank.
 */
public class ConversationEditTextEvent {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
