package vchat.common.im.bean;

import io.rong.imlib.model.Conversation;
import vchat.common.greendao.user.UserBase;
import vchat.common.model.GroupChatInfo;

/**
 * A row of the conversation list: its target, the latest message, the unread count.
 */
public class DisplayConversation {
    public enum DisplayConversationType {
        PRIVATE(Conversation.ConversationType.PRIVATE),
        GROUP(Conversation.ConversationType.GROUP),
        SYSTEM(Conversation.ConversationType.SYSTEM);

        private final Conversation.ConversationType imType;

        DisplayConversationType(Conversation.ConversationType imType) {
            this.imType = imType;
        }

        public Conversation.ConversationType toImType() {
            return imType;
        }

        public static DisplayConversationType of(Conversation.ConversationType type) {
            for (DisplayConversationType t : values()) {
                if (t.imType == type) {
                    return t;
                }
            }
            return null;
        }
    }

    private DisplayConversationType conversationType;
    private String targetId;
    private int unreadMessageCount;
    private DisplayMessage message;
    private UserBase conversationUser;
    private GroupChatInfo group;

    /** A row of the list that is no IM conversation. */
    protected DisplayConversation() {
    }

    public DisplayConversation(Conversation conversation) {
        conversationType = DisplayConversationType.of(conversation.getConversationType());
        targetId = conversation.getTargetId();
        unreadMessageCount = conversation.getUnreadMessageCount();
        if (conversation.getLatestMessage() != null) {
            message = new DisplayMessage(conversation.getLatestMessage());
        }
    }

    public DisplayConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** The latest message, or null once the conversation's messages are cleared. */
    public DisplayMessage getMessage() {
        return message;
    }

    public long getSentTime() {
        return message == null ? 0 : message.getSentTime();
    }

    public long getReceivedTime() {
        return message == null ? 0 : message.getReceivedTime();
    }

    /** The other user of a private conversation, once looked up. */
    public UserBase getConversationUser() {
        return conversationUser;
    }

    public void setConversationUser(UserBase conversationUser) {
        this.conversationUser = conversationUser;
    }

    /** The group of a group conversation, once looked up. */
    public GroupChatInfo getGroup() {
        return group;
    }

    public void setGroup(GroupChatInfo group) {
        this.group = group;
    }
}
