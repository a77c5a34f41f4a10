package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * A call message between two users: the record of a call kept in the conversation (its end or a busy answer);
 * its subclass Signal carries the invite and the answer, which are not kept.
 */
@MessageTag(value = "FM:CallMsg")
public class ImCallMessageBean extends MessageContent {

    /** The kind of call; any start type other than CALL_VIDEO is a voice call. */
    public enum CallType {
        CALL_VOICE,
        CALL_VIDEO,
        CALL_ACCEPT,
        CALL_BUSY,
        CALL_HANG_UP
    }

    public enum HangUpType {
        USER_CLOSE,
        TIMEOUT
    }

    /** What this message says: an invite (CALL_VIDEO / CALL_VOICE), an answer, busy or the end. */
    public CallType callType;
    /** The kind of the call this message belongs to. */
    public CallType start_call_type;
    public HangUpType hang_up_type;
    public String channelId;
    /** The sender. */
    public UserBase user;
    /** 1 when the call was connected. */
    public int is_bridge;
    /** Seconds the call lasted. */
    public long contact_time;
    /** A video the call plays, with the seconds before it starts and after which the call closes. */
    public String video_url;
    public int delay_second;
    public int close_second;

    /** A call's invite or answer: delivered, not kept in the conversation. */
    @MessageTag(value = "FM:CallSignal", flag = MessageTag.NONE)
    public static class Signal extends ImCallMessageBean {
    }

    @Override
    public String toString() {
        return "ImCallMessageBean{callType=" + callType + ", start_call_type=" + start_call_type + ", channelId="
                + channelId + ", is_bridge=" + is_bridge + ", contact_time=" + contact_time + ", hang_up_type="
                + hang_up_type + "}";
    }
}
