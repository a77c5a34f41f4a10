package vchat.common.constant;

public class Values {
    /** The "type" extra of a one-to-one chat (/message/conversation/detail). */
    public static final int CONVERSATION_TYPE = 1;
    /** The "type" extra of a one-to-one chat opened after a video match. */
    public static final int SOURCE_VIDEO_MATCH = 2;
    /** The conversation types of the chat screens. */
    public static final int CONVERSATION_TYPE_PRIVATE = 1;
    public static final int CONVERSATION_TYPE_GROUP = 2;
    public static final int CONVERSATION_TYPE_SYSTEM = 3;
    /** The viewer's role in a conversation: an ordinary member. */
    public static final int ROLE_DEFAULT = 0;
}
