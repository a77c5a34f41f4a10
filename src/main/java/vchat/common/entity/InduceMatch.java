/*
 * Holds one induce-match result parsed from JSON. SerializedName maps the server's snake-case
 * keys, and the avatar key, to the fields the getters return. InduceCallUser copies the user id,
 * ry id, nickname and avatar from it for the call.
 */
package vchat.common.entity;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * A woman shown by the induce match: who she is and the video she plays.
 */
public class InduceMatch extends BaseResponse {
    /**
     * A primitive, so it is 0 when the server leaves user_id out.
     */
    @SerializedName("user_id")
    private long userId;
    @SerializedName("ry_id")
    private String ryId;
    private String nickname;
    /**
     * The JSON key is avatar, but getUserAvatar is what returns it.
     */
    @SerializedName("avatar")
    private String userAvatar;
    private String profile;
    private int age;
    @SerializedName("nation_name")
    private String nationName;
    @SerializedName("video_url")
    private String videoUrl;

    public long getUserId() {
        return userId;
    }

    public String getRyId() {
        return ryId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getProfile() {
        return profile;
    }

    public int getAge() {
        return age;
    }

    public String getNationName() {
        return nationName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
