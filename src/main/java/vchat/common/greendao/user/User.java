package vchat.common.greendao.user;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DateUtil;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;

/**
 * A user's profile as shown on the profile and list screens: the base user plus age, birthday and the
 * background pictures and videos.
 */
public class User extends UserBase {
    /** The app's helper account: a system user, answered locally and never stored. */
    public static final long HELPER_ID = 10000;
    private static final String HELPER_RY_ID = "10000";

    private Integer age;
    @SerializedName("birthday_time")
    private long birthdayTime;
    @SerializedName("background")
    private UserBg[] background_img;
    /** dd/MM/yyyy */
    private String birthday;
    private int vip;
    private int online;
    @SerializedName("nick_id")
    public String nick_id;
    /** The signature. */
    private String profile;
    /** Tag names joined by '/'. */
    private String interests;
    @SerializedName("is_live")
    private int live;
    /** 0 not live, 1 live, 2 the live just ended. */
    private int liveStatus;
    /** The line shown under the name in lists. */
    private String profile_order;
    /** Whether the background pictures show in lists (greater than 0). */
    private int home_background;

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
        owner.nick_id = info.nickId;
        owner.birthday = info.birthday;
        owner.profile = info.profile;
        Date born = DateUtil.parseDate(info.birthday, DateUtil.DEFAULT_PATTERN);
        owner.birthdayTime = born == null ? 0 : born.getTime();
        owner.afterJsonBind();
        return owner;
    }

    public String getSignOrDefault() {
        return profile == null || profile.isEmpty() ? KlCore.getContext().getString(R.string.not_filled) : profile;
    }

    public String getInterests() {
        return interests;
    }

    public boolean isLive() {
        return live == 1;
    }

    public int getLiveStatus() {
        return liveStatus != 0 ? liveStatus : live;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /** The owner blocked this user. */
    public boolean isBlock() {
        return (getRelation() & 8) != 0;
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

    /** Derives what the server leaves out: the age from the birthday. */
    public void afterJsonBind() {
        if (age == null && birthdayTime > 0) {
            Calendar now = Calendar.getInstance();
            Calendar born = Calendar.getInstance();
            born.setTimeInMillis(birthdayTime);
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            age = years;
        }
    }

    public static User getHelper() {
        User helper = new User();
        helper.setUserId(HELPER_ID);
        helper.setRyId(HELPER_RY_ID);
        helper.setGlobalId("");
        helper.setNickname("FaceMe Helper");
        helper.setRelation(RELATION_FRIEND | RELATION_OWNER_FRIEND);
        return helper;
    }

    /** The system users by user id, each a fresh copy. */
    public static Map<Long, User> createSystemUsersCache() {
        Map<Long, User> users = new HashMap<>();
        User helper = getHelper();
        users.put(helper.getUserId(), helper);
        return users;
    }

    /** The system users by IM (ryId) id, each a fresh copy. */
    public static Map<String, User> createRongyunSystemUsersCache() {
        Map<String, User> users = new HashMap<>();
        User helper = getHelper();
        users.put(helper.getRyId(), helper);
        return users;
    }

    public static User getSystemUserByUid(long uid) {
        return createSystemUsersCache().get(uid);
    }

    public static User getSystemUserByRyId(String ryId) {
        return createRongyunSystemUsersCache().get(ryId);
    }

    public String getBirthday() {
        return birthday;
    }

    public int getVip() {
        return vip;
    }

    public String getSign() {
        return profile;
    }

    public String getNick_id() {
        return nick_id;
    }

    public boolean isVip() {
        return vip == 1;
    }

    public boolean isOnline() {
        return online == 1;
    }

    public String getProfile_order() {
        return profile_order;
    }

    public int getHome_background() {
        return home_background;
    }
}
