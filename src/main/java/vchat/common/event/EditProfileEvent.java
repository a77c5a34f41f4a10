package vchat.common.event;

/**
 * Asks for the profile editor: the field to edit (empty for the whole profile) and the screen that asks.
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
