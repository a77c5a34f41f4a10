package vchat.common.greendao.im;

/**
 * A call message between two users.
 */
public class ImCallMessageBean {

    /** The kind of call; any start type other than CALL_VIDEO is a voice call. */
    public enum CallType {
        CALL_VOICE,
        CALL_VIDEO
    }
}
