package vchat.common.entity.matchvideo;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The video match settings of the user (/xchat/user/userApi/GetVideoMatchConfig, AddVideoMatchTimes).
 */
public class MatchConfig extends BaseResponse {
    @SerializedName("left_match_counts")
    private int leftMatchCounts;
    /** Seconds of the free-times countdown; null when there is none. */
    @SerializedName("half_count_down")
    private Integer halfCountDown;

    public int getLeftMatchCounts() {
        return leftMatchCounts;
    }

    public Integer getHalfCountDown() {
        return halfCountDown;
    }
}
