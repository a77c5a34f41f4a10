/*
 * Holds one video match's peer, channel id and token, plus scene, play time and free-match flags.
 * Nothing is set by construction: each field stays null, 0 or false until its setter is called.
 */
package vchat.common.entity.matchvideo;

import vchat.common.greendao.user.UserBase;

/**
 * The peer and channel of a video match.
 */
public class MatchInfo {
    private String channelId;
    private UserBase userBase;
    private String token;
    private int giveCoin;
    /** 0: a free or paid random match; 1: a call an MCN user started. */
    private int scene;
    private String videoUrl;
    private int playSecond;
    private boolean lastFreeMatch;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGiveCoin(int giveCoin) {
        this.giveCoin = giveCoin;
    }

    public int getScene() {
        return scene;
    }

    /**
     * Stores any value as given; no check limits it to 0 or 1.
     */
    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getPlaySecond() {
        return playSecond;
    }

    public void setPlaySecond(int playSecond) {
        this.playSecond = playSecond;
    }

    public void setLastFreeMatch(boolean lastFreeMatch) {
        this.lastFreeMatch = lastFreeMatch;
    }
}
