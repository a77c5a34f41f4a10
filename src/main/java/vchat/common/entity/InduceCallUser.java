package vchat.common.entity;

import vchat.common.greendao.user.UserBase;

/**
 * The woman of an induce match as the one a video call goes to.
 */
public class InduceCallUser extends UserBase {
    public InduceCallUser(InduceMatch match) {
        setUserId(match.getUserId());
        setRyId(match.getRyId());
        setNickname(match.getNickname());
        setAvatar(match.getUserAvatar());
    }
}
