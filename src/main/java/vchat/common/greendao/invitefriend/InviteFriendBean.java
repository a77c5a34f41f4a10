package vchat.common.greendao.invitefriend;

/**
 * The friend state between this user and another: whether either side has added the other.
 */
public class InviteFriendBean {
    public long userId;
    public boolean friend;

    public InviteFriendBean(long userId, boolean friend) {
        this.userId = userId;
        this.friend = friend;
    }
}
