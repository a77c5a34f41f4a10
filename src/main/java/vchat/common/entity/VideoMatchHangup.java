package vchat.common.entity;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The server's answer to a match call's hang-up: whether the call counted as a valid match.
 */
public class VideoMatchHangup extends BaseResponse {
    @SerializedName("is_valid_match")
    private boolean validMatch;

    public boolean isValidMatch() {
        return validMatch;
    }
}
