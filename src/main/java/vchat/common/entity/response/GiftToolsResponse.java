package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.GiftInfo;

/** The gifts a voice room offers. */
public class GiftToolsResponse extends BaseResponse {
    public List<GiftInfo> gifts = new ArrayList<>();
}
