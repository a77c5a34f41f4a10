package vchat.common.event;

/**
 * Asks for the profile editor, naming the field and the screen that asks.
 */
public class EditProfileEvent {
    private final String field;
    private final String from;

    public EditProfileEvent(String field, String from) {
        this.field = field;
        this.from = from;
    }

    public String getField() {
        return field;
    }

    public String getFrom() {
        return from;
    }
}
