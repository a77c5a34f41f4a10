package vchat.common.greendao.user;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;

/**
 * A user's profile as shown on the profile and list screens: the base user plus age, birthday and the
 * background pictures and videos.
 */
public class User extends UserBase {
    private Integer age;
    private long birthdayTime;
    @SerializedName("background")
    private UserBg[] background_img;

    public User() {
    }

    /** The logged-in user, or null when no one is logged in. */
    public static User createOwner() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        if (info == null) {
            return null;
        }
        User owner = new User();
        owner.setUserId(info.userId);
        owner.setRyId(info.ryId);
        owner.setAvatar(info.avatar);
        owner.setNickname(info.nickname);
        owner.setSex(info.sex);
        owner.setLevel(info.level);
        owner.setBackground_img(info.background_img);
        return owner;
    }

    public Integer getAge() {
        return this.age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public long getBirthdayTime() {
        return this.birthdayTime;
    }

    public void setBirthdayTime(long birthdayTime) {
        this.birthdayTime = birthdayTime;
    }

    public UserBg[] getBackground_img() {
        return this.background_img;
    }

    public void setBackground_img(UserBg[] background_img) {
        this.background_img = background_img;
    }
}
