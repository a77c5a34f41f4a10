package vchat.common.event;

/**
 * The user's contacts changed.
 */
public class ContactsChangeEvent {
}
