package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The answer to removing a friend: the relation left with that user.
 */
public class DeleteFriendResponse extends BaseResponse {
    public int weight;
}
