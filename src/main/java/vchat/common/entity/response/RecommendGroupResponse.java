package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.List;

/**
 * Groups offered to the user.
 */
public class RecommendGroupResponse extends BaseResponse {
    public List<RecommendGroup> groups;
}
