package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/** The answer to a host's accepting a seat application. */
public class AcceptApplySeatResponse extends BaseResponse {
}
