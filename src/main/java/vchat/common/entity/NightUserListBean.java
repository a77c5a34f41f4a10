package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.List;

import vchat.common.greendao.user.User;

/**
 * A user's night club history: the hosts they were a guest of.
 */
public class NightUserListBean extends BaseResponse {
    private List<HistoryUser> list;

    public List<HistoryUser> getList() {
        return list;
    }

    public static class HistoryUser {
        private User other_user_info;
        /** Seconds spent with the host. */
        private long duration;

        public User getOther_user_info() {
            return other_user_info;
        }

        public long getDuration() {
            return duration;
        }
    }
}
