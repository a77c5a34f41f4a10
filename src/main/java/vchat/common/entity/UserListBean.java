package vchat.common.entity;

import android.text.TextUtils;

import java.io.Serializable;

import vchat.common.greendao.user.User;

/**
 * A list of users the signed-in user was matched with.
 */
public class UserListBean {
    /** A user of a past match, with when the call ended (seconds). */
    public static class MatchUser extends User implements Serializable {
        public long hangup_time;
        /** How long the call lasted (seconds). */
        public long duration;
        private String sign;

        public long getDuration() {
            return duration;
        }

        public String getSignOrDefault() {
            return TextUtils.isEmpty(sign) ? "" : sign;
        }
    }
}
