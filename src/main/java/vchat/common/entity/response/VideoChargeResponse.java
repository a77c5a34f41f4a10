package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The answer to a match call's charge: the free matches left today.
 */
public class VideoChargeResponse extends BaseResponse {
    private int today_free_match;

    public int getToday_free_match() {
        return today_free_match;
    }
}
