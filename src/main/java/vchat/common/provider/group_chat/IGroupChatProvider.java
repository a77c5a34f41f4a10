package vchat.common.provider.group_chat;

/**
 * The group chats of the logged-in user.
 */
public interface IGroupChatProvider {
}
