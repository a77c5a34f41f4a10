package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;

/**
 * The gifts the user can send, cheapest first.
 */
public class GiftListResponse extends BaseResponse {
    public ArrayList<GiftBean> list;
}
