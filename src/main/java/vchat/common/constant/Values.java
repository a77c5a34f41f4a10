package vchat.common.constant;

public class Values {
    /** The "type" extra of a one-to-one chat (/message/conversation/detail). */
    public static final int CONVERSATION_TYPE = 1;
    /** The "type" extra of a one-to-one chat opened after a video match. */
    public static final int SOURCE_VIDEO_MATCH = 2;
}
