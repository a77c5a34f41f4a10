package vchat.common.entity.matchvideo;

import vchat.common.greendao.user.UserBase;

/**
 * The peer and channel of a video match.
 */
public class MatchInfo {
    private String channelId;
    private UserBase userBase;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }
}
