package vchat.common.greendao.im;

import vchat.common.greendao.user.UserBase;

/**
 * The notice that a user visited the owner's profile, with the visit time in seconds.
 */
public class ImInviteNtfVisitor {
    public UserBase visitor;
    public int access_time;
}
