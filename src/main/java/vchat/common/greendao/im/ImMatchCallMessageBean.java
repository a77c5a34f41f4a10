package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.greendao.user.UserBase;

/**
 * The IM command of a video match: an expert starts a match call, a free match enters directly, or the peer
 * hangs up. Not kept in the message store.
 */
@MessageTag(value = "FM:MatchCallMsg", flag = MessageTag.NONE)
public class ImMatchCallMessageBean extends MessageContent {

    public enum CallType {
        MATCH_CALL_MCN_START,
        MATCH_CALL_END,
        MATCH_CALL_DERECT_ENTER
    }

    public CallType callType;
    public String channelId;
    public String room_token;
    public UserBase user;
    /** Set on MATCH_CALL_END: whether the call counted as a match. */
    public boolean is_valid_match;
    /** The peer's short video of a free match; the local file once downloaded. */
    public String video_url;
    /** Seconds the free match's video plays before the call closes. */
    public int close_second;
    public int give_x_coin;

    @Override
    public String toString() {
        return "ImMatchCallMessageBean{callType=" + callType + ", channelId=" + channelId
                + ", userId=" + (user == null ? null : user.getUserId()) + ", is_valid_match=" + is_valid_match
                + ", video_url=" + video_url + ", close_second=" + close_second + ", give_x_coin=" + give_x_coin + "}";
    }
}
