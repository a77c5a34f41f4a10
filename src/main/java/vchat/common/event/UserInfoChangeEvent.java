package vchat.common.event;

/**
 * The logged-in user was reloaded from the server.
 */
public class UserInfoChangeEvent {
}
