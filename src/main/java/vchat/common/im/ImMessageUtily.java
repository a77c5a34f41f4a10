package vchat.common.im;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;

/**
 * Builds the app's own IM messages.
 */
public class ImMessageUtily {
    private static final ImMessageUtily INSTANCE = new ImMessageUtily();

    public static ImMessageUtily getInstance() {
        return INSTANCE;
    }

    /**
     * The invite of a call from this user to target: a new channel named after both users and the time.
     * The target is kept in the message until CallManager sends it with this user as its sender.
     */
    public ImCallMessageBean createCallMessage(ImCallMessageBean.CallType callType, UserBase target) {
        ImCallMessageBean message = new ImCallMessageBean.Signal();
        UserInfo owner = UserManager.getInstance().getUserInfo();
        message.callType = callType;
        message.start_call_type = callType;
        message.user = target;
        message.channelId = "call_" + (owner == null ? 0 : owner.userId) + "_" + target.getUserId() + "_"
                + System.currentTimeMillis();
        return message;
    }

    /** This user as the sender of a message. */
    public UserBase owner() {
        User owner = User.createOwner();
        return owner == null ? null : UserBase.fromUser(owner);
    }
}
