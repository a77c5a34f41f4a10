package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/** The answer to leaving or closing a voice room. */
public class LeaveVoiceroomResponse extends BaseResponse {
}
