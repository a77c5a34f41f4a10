/*
 * The stored part of a user: a greenDAO entity keyed by userId that Gson fills from server JSON
 * through its serialized names and that travels between Android components as a Parcelable. The
 * relation field is a bit set read through the flag constants, and the display getters turn
 * missing names into fallbacks. Instances sort newest update first. Equality covers every stored
 * field except the update stamp, while the hash uses only userId, which keeps the two consistent.
 */
package vchat.common.greendao.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class UserBase implements Parcelable, Comparable<UserBase> {
    /** Relation flag: the user has the owner as a friend. */
    public static final int RELATION_FRIEND = 1;
    /** Relation flag: the owner has the user as a friend. */
    public static final int RELATION_OWNER_FRIEND = 2;
    /** Type value of an MCN (agency) user. */
    public static final int TYPE_MCN = 1;

    /**
     * The user id is both the table key and the key that Visitor joins on, so there is one row per
     * user.
     */
    @Id
    @SerializedName("user_id")
    private long userId;
    @SerializedName("ry_id")
    private String ryId;
    @SerializedName("global_id")
    private String globalId;
    private String avatar;
    private String nickname;
    @SerializedName("remark_name")
    private String remarkName;
    private int sex;
    private int level;
    /** The country's id. */
    public int nation;
    /**
     * Bit set of the RELATION_* flags; for example 3 means both sides are friends.
     */
    private int relation;
    private int type;
    @SerializedName("video_charge_num")
    private int videoChargeNum;
    @SerializedName("update_time")
    private long updateTime;

    /**
     * Takes every stored field, in the same order as the parcel layout; fromUser builds a copy
     * through it.
     */
    public UserBase(long userId, String ryId, String globalId, String avatar, String nickname,
            String remarkName, int sex, int level, int relation, int type, int videoChargeNum,
            long updateTime) {
        this.userId = userId;
        this.ryId = ryId;
        this.globalId = globalId;
        this.avatar = avatar;
        this.nickname = nickname;
        this.remarkName = remarkName;
        this.sex = sex;
        this.level = level;
        this.relation = relation;
        this.type = type;
        this.videoChargeNum = videoChargeNum;
        this.updateTime = updateTime;
    }

    public UserBase() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two shifts every later read.
     */
    protected UserBase(Parcel in) {
        userId = in.readLong();
        ryId = in.readString();
        globalId = in.readString();
        avatar = in.readString();
        nickname = in.readString();
        remarkName = in.readString();
        sex = in.readInt();
        level = in.readInt();
        relation = in.readInt();
        type = in.readInt();
        videoChargeNum = in.readInt();
        updateTime = in.readLong();
    }

    /**
     * Rebuilds a UserBase from a parcel. A parcelled User comes back as a plain UserBase without
     * its subclass fields.
     */
    public static final Creator<UserBase> CREATOR = new Creator<UserBase>() {
        @Override
        public UserBase createFromParcel(Parcel in) {
            return new UserBase(in);
        }

        @Override
        public UserBase[] newArray(int size) {
            return new UserBase[size];
        }
    };

    /**
     * The write order here is the contract that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(ryId);
        dest.writeString(globalId);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(remarkName);
        dest.writeInt(sex);
        dest.writeInt(level);
        dest.writeInt(relation);
        dest.writeInt(type);
        dest.writeInt(videoChargeNum);
        dest.writeLong(updateTime);
    }

    /** The base part of a user, as stored in the user table. */
    public static UserBase fromUser(User user) {
        // Keeps only the base fields. Age, birthday, backgrounds and the other subclass fields are
        // dropped.
        return new UserBase(user.getUserId(), user.getRyId(), user.getGlobalId(), user.getAvatar(),
                user.getNickname(), user.getRemarkName(), user.getSex(), user.getLevel(), user.getRelation(),
                user.getType(), user.getVideoChargeNum(), user.getUpdateTime());
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written into the parcel.
        return 0;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRyId() {
        return this.ryId;
    }

    public void setRyId(String ryId) {
        this.ryId = ryId;
    }

    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the same URL as getAvatar; no separate thumbnail is kept.
     */
    public String getThumbnailAvatar() {
        return this.avatar;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getShowNickname() {
        // Never null, so it can be set on a view directly. A null nickname shows as an empty
        // string.
        return this.nickname == null ? "" : this.nickname;
    }

    public String getRemarkName() {
        return this.remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getShowRemarkName() {
        // Prefers the remark name. For example, a remark of "Ann" with nickname "A1" shows "Ann",
        // and a null or empty remark shows "A1".
        return TextUtils.isEmpty(this.remarkName) ? getShowNickname() : this.remarkName;
    }

    /** The second line of a contact row: the nickname when a remark name is shown above it. */
    public String getContactItemBottomShow() {
        // Empty when there is no remark, because the top line then already shows the nickname.
        return TextUtils.isEmpty(this.remarkName) ? "" : getShowNickname();
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRelation() {
        return this.relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public boolean isFriend() {
        // Tests a single bit, so a relation of 3 gives true both here and in isOwnerFriend.
        return (this.relation & RELATION_FRIEND) != 0;
    }

    public boolean isOwnerFriend() {
        return (this.relation & RELATION_OWNER_FRIEND) != 0;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMcnUser() {
        return this.type == TYPE_MCN;
    }

    public int getVideoChargeNum() {
        return this.videoChargeNum;
    }

    public void setVideoChargeNum(int videoChargeNum) {
        this.videoChargeNum = videoChargeNum;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** Newest update first, then by userId. */
    @Override
    public int compareTo(UserBase other) {
        // The arguments are reversed to get descending time: with stamps 200 and 100, the 200 one
        // sorts first. Equal stamps fall back to ascending userId, so two distinct users never
        // compare as 0.
        int byTime = Long.compare(other.updateTime, this.updateTime);
        return byTime != 0 ? byTime : Long.compare(this.userId, other.userId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserBase)) {
            return false;
        }
        // Every stored field but updateTime, so a record that only differs in its stamp is equal.
        UserBase u = (UserBase) o;
        // The check uses instanceof, so a User and a UserBase with the same base fields compare
        // equal; subclass fields are not compared.
        return userId == u.userId && sex == u.sex && level == u.level && relation == u.relation
                && type == u.type && videoChargeNum == u.videoChargeNum && Objects.equals(ryId, u.ryId)
                && Objects.equals(globalId, u.globalId) && Objects.equals(avatar, u.avatar)
                && Objects.equals(nickname, u.nickname) && Objects.equals(remarkName, u.remarkName);
    }

    @Override
    public int hashCode() {
        // Hashing only userId is consistent with equals, because equal objects always share a
        // userId.
        return Long.hashCode(this.userId);
    }
}
