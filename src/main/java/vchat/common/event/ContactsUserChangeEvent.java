package vchat.common.event;

/**
 * Posted when phone contacts were linked to app users.
 */
public class ContactsUserChangeEvent {
}
