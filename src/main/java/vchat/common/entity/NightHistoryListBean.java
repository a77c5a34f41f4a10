package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.List;

import vchat.common.greendao.user.User;

/**
 * A night club host's history: the guests of their club.
 */
public class NightHistoryListBean extends BaseResponse {
    private List<HistoryItem> list;

    public List<HistoryItem> getList() {
        return list;
    }

    public static class HistoryItem {
        private User user;
        /** Seconds the guest stayed. */
        private long duration;
        /** What the guest paid. */
        private int coins;

        public User getUser() {
            return user;
        }

        public long getDuration() {
            return duration;
        }

        public int getCoins() {
            return coins;
        }
    }
}
