package vchat.faceme.message.bean;

import java.io.Serializable;

import vchat.common.greendao.user.UserBase;

/**
 * A cell of a group's member grid: a member (type 0), or the add (1) or remove (2) cell of the list.
 */
public class MemberInfo implements Serializable {
    public static final int TYPE_MEMBER = 0;
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = 2;

    public int type;
    public long userId;
    public String name;
    public String avatar;

    public MemberInfo(int type) {
        this.type = type;
    }

    public MemberInfo(UserBase user) {
        this.type = TYPE_MEMBER;
        this.userId = user.getUserId();
        this.name = user.getShowRemarkName();
        this.avatar = user.getThumbnailAvatar();
    }
}
