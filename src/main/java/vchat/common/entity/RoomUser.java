/*
 * Holds a voice-room user as Gson parses it from JSON, adding profile fields and room flags to
 * UserBase. It also keeps transient fields that the screen sets for speaking state and animations.
 * No constructor fills any field, so each field keeps its JSON value or its Java default.
 */
package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

import vchat.common.greendao.user.UserBase;

/**
 * A user in a voice room: on a seat, in the room's user list, or named by a room notification.
 */
public class RoomUser extends UserBase {
    private int vip;
    private String sign;
    private String birthday;
    @SerializedName("nick_id")
    private String nick_id;
    /**
     * Boxed, so it stays null when the JSON has no age; unboxing getAge() then throws
     * NullPointerException.
     */
    private Integer age;
    /** The room's title shown beside a host or an approved user. */
    private String header;
    /**
     * Kept as the raw number from JSON; isHeaderUser() turns it into a flag.
     */
    @SerializedName("is_header")
    private int isHeader;
    @SerializedName("is_approve")
    private int isApprove;
    /**
     * This and the three fields below are transient, which Gson skips by default, so each parsed
     * user starts with false or null here until the screen sets them.
     */
    private transient boolean speaking;
    private transient boolean playAnimation;
    private transient String animationUrl;
    private transient String resultImageUrl;

    public RoomUser() {
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNick_id() {
        return nick_id;
    }

    public void setNick_id(String nick_id) {
        this.nick_id = nick_id;
    }

    public Integer getAge() {
        return age;
    }

    public String getHeader() {
        return header;
    }

    /**
     * True only for exactly 1; 0, 2 or a missing field all give false.
     */
    public boolean isHeaderUser() {
        return isHeader == 1;
    }

    /**
     * Same rule as isHeaderUser(), applied to is_approve.
     */
    public boolean isApproveUser() {
        return isApprove == 1;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public boolean isPlayAnimation() {
        return playAnimation;
    }

    public void setPlayAnimation(boolean playAnimation) {
        this.playAnimation = playAnimation;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public String getResultImageUrl() {
        return resultImageUrl;
    }

    public void setResultImageUrl(String resultImageUrl) {
        this.resultImageUrl = resultImageUrl;
    }
}
