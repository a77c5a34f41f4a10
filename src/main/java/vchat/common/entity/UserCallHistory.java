package vchat.common.entity;

import vchat.common.greendao.user.CallHistory;
import vchat.common.greendao.user.UserBase;

/** A row of the call history: the other user and the calls with them. */
public class UserCallHistory {
    private UserBase user;
    private CallHistory history;

    public UserBase getUser() {
        return user;
    }

    public CallHistory getHistory() {
        return history;
    }
}
