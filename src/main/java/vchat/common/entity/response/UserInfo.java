/*
 * Holds the signed-in user's profile as parsed from a server JSON response, with Gson mapping each
 * JSON key to a field through its SerializedName, or through the field's own name where there is
 * none. Getters add display fallbacks: a generated nickname, a resized avatar URL, and a day count
 * since registration measured against server time. The identity bit flags are read by the is...
 * checks, and type by isChargeUser. topicsChanged lets push-topic code compare the user's topic
 * list with the set it last subscribed to.
 */
package vchat.common.entity.response;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.ServerTimeManager;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import java.io.Serializable;

import vchat.common.greendao.user.UserBg;
import vchat.common.greendao.user.UserChatTag;
import vchat.common.manager.ConfigManager;

@Keep
public class UserInfo extends BaseResponse implements Serializable {

    @SerializedName("first_login")
    public int firstLogin;//用户首次登陆
    @SerializedName("user_id")
    public long userId;
    @SerializedName("ry_id")
    public String ryId;
    @SerializedName("ry_token")
    public String ryToken;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("lan_key")
    public String lan_key;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("nick_id")
    public String nickId;
    @SerializedName("sex")
    public int sex;
    @SerializedName("nation")
    public int nation;
    @SerializedName("profile")
    public String profile = "";
    /**
     * Has no SerializedName, so Gson reads it from the JSON key "status"; country below works the
     * same way.
     */
    public int status;
    @SerializedName("background")
    public UserBg[] background_img;

    @SerializedName("pre_video")
    public int preVideo = 1;

    @SerializedName("level")
    public int level;

    /**
     * 禁止修改国家
     */
    @SerializedName("forbid_update_nation")
    public int forbidUpdateNation;

    /**
     * 禁止修改nickId
     */
    @SerializedName("forbid_update_nickId")
    public int forbidUpdateNickId;

    @SerializedName("chat_tags")
    public UserChatTag[] userChatTags;

    @SerializedName("multilingual")
    public int[] multilingual;

    // bit flags, see isMcnUser / isSigingUser / isNightClubHost / isOnLineMasterUser
    public int identity;
    @SerializedName("type")
    public int type;
    public int country;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("region")
    public int region = -1;

    @SerializedName("is_vip")
    public int is_vip = 0;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("authorize_phone")
    public int authorizePhone;          // 是否授权手机号

    /**
     * Package-private; other classes read it through getPushTopics and topicsChanged.
     */
    @SerializedName("push_topics")
    String[] pushToics;

    @SerializedName("user_interests")
    public Integer[] userInterests;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("create_time")
    public long registerTime;           // 用户注册时间

    @SerializedName("complete_percent")
    public int complete_percent;            // 个人信息完整度

    public  @SerializedName("device_code") String deviceCode;

    @SerializedName("tk")
    public String tk;
    @SerializedName("token")
    public String token;
    public @SerializedName("h5_url") H5 h5;

    public String[] getPushTopics() {
        return pushToics;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Falls back to the configured default nickname plus the last four digits of userId; for
     * userId 123456789 the suffix is "6789".
     */
    public String getNickname() {
        if (TextUtils.isEmpty(nickname)) {
            return ConfigManager.getInstance().getConfig().commonConfig.defaultNickname + getEndUserId(4);
        }

        return nickname;
    }

    /**
     * Reverses the digits, keeps the first endNums of them and reverses back, which yields the
     * last endNums digits. When endNums is -1 or not shorter than the id, the whole id is
     * returned, so userId 42 with endNums 4 gives "42".
     */
    private String getEndUserId(int endNums) {
        String reserveUserId;
        if (endNums != -1 && endNums < String.valueOf(userId).length()) {
            reserveUserId = "" + userId;
            StringBuilder stringBuilder = new StringBuilder(reserveUserId);
            stringBuilder = stringBuilder.reverse();

            reserveUserId = stringBuilder.substring(0, endNums);
            stringBuilder = new StringBuilder(reserveUserId);
            stringBuilder = stringBuilder.reverse();

            reserveUserId = stringBuilder.toString();

        } else {
            reserveUserId = String.valueOf(userId);
        }

        return reserveUserId;
    }


    public boolean isSigingUser() {
        // Each is... check tests one bit of identity: 1 is MCN, 4 is signing, 32 is night-club
        // host and 64 is online master. More than one bit can be set at once.
        return (identity & 4) == 4;
    }

    /**
     * Two nulls count as unchanged, and exactly one null counts as changed. Arrays of different
     * length are changed. Otherwise every new topic must occur somewhere in pushToics, and order
     * is ignored. Only membership is checked, so ["a","a"] against ["a","b"] counts as unchanged.
     */
    public boolean topicsChanged(String[] newTopics) {
        if (pushToics == null && newTopics == null) {
            LogUtil.info("topicsChanged", "1");

            return false;
        }

        if (pushToics != null && newTopics != null) {
            if (pushToics.length != newTopics.length) {
                LogUtil.info("topicsChanged", "3");

                return true;
            }

            // Reset for each new topic; the first new topic not found returns true at once.
            boolean consistent = false;
            for (String newTopic : newTopics) {
                consistent = false;
                for (String topic : pushToics) {
                    if (newTopic.equals(topic)) {
                        consistent = true;

                    }
                }

                if (!consistent) {
                    return true;
                }

            }

            LogUtil.info("topicsChanged", "4");

            return false;
        }
        LogUtil.info("topicsChanged", "2");

        return true;
    }


    public boolean isMcnUser() {
        return (identity & 1) == 1;
    }

    public int getSex() {
        return sex;
    }

    //32夜店主播 64在线导师
    public boolean isNightClubHost() {
        return (identity & 32) == 32;
    }

    public boolean isOnLineMasterUser() {
        return (identity & 64) == 64;
    }


    /**
     * Computed once when the class loads, as a quarter of the screen width; a 1080 px screen gives
     * 270. The URL passes it as the height parameter h_.
     */
    private static final int AVATAR_WIDTH = DensityUtil.getScreenWidth() / 4;

    public String getThumbnailAvatar() {
        if (!TextUtils.isEmpty(avatar)) {
            // Appends an image-resize query to the avatar URL. A null or empty avatar is returned
            // unchanged.
            return avatar + "?x-oss-process=image/resize,h_" + AVATAR_WIDTH;
        }
        return avatar;
    }


    public int registerDays() {
        if (registerTime == 0) {
            return 0;
        }

        // Server time is in milliseconds and registerTime in seconds. The difference is divided by
        // 86400 and truncated, so 3 days and 5 hours gives 3. A negative result, from a
        // registration time in the future, is clamped to 0.
        int days = (int)((ServerTimeManager.getInstance().getServerTime()/1000 - registerTime) / (24 * 3600) );
        return days >= 0 ? days : 0;
    }


    // 是否是充值用户
    public boolean isChargeUser() {
        // Only type 2 counts as a charging user.
        return type == 2;
    }

    /**
     * Inner class for the h5_url object. It is non-static, so each instance belongs to a UserInfo.
     */
    public class H5 implements Serializable {
        public String invite;
    }
}
