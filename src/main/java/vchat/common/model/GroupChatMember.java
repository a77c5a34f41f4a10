package vchat.common.model;

import vchat.common.greendao.user.UserBase;

/**
 * A member of a group chat, stored in the user table like any other user.
 */
public class GroupChatMember extends UserBase {
}
