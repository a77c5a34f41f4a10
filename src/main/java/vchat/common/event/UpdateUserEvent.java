package vchat.common.event;

/**
 * The user changed their own profile; the locally saved user already holds the change.
 */
public class UpdateUserEvent {
}
