package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * An order created on the server before the payment starts.
 */
public class CodaOrderBean extends BaseResponse {
    public String order_id;
}
