package vchat.common.im.bean;

/**
 * The row that stands for the message box (the lounge) in the conversation list.
 */
public class LoungeConversation extends DisplayConversation {
}
