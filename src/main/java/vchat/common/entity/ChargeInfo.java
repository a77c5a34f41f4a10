/*
 * Holds one user's charging terms, parsed by Gson from the keys named in SerializedName and passed
 * between screens as a Parcelable. The Parcel constructor reads the six fields in exactly the
 * order writeToParcel writes them, so both must change together. writeToParcel writes only the six
 * fields declared here.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * What talking to one user costs this user: the diamonds per message and per call minute, the user's balance,
 * VIP state and free messages left.
 */
public class ChargeInfo extends BaseResponse implements Parcelable {
    @SerializedName("is_vip")
    private int is_vip;
    @SerializedName("diamond")
    private long diamond;
    @SerializedName("normal_message_charge_num")
    private int normal_message_charge_num;
    @SerializedName("free_message_count")
    private int free_message_count;
    @SerializedName("voice_charge_num")
    private long voice_charge_num;
    @SerializedName("video_charge_num")
    private long video_charge_num;

    public ChargeInfo() {
    }

    /**
     * The read order is int, long, int, int, long, long, which matches writeToParcel; any mismatch
     * shifts every later field.
     */
    protected ChargeInfo(Parcel in) {
        is_vip = in.readInt();
        diamond = in.readLong();
        normal_message_charge_num = in.readInt();
        free_message_count = in.readInt();
        voice_charge_num = in.readLong();
        video_charge_num = in.readLong();
    }

    /**
     * Only 1 counts as VIP; 0, any other number, or a missing key (default 0) all give false.
     */
    public boolean isVip() {
        return is_vip == 1;
    }

    public long getDiamond() {
        return diamond;
    }

    public int getNormal_message_charge_num() {
        return normal_message_charge_num;
    }

    public int getFreeMessageCount() {
        return free_message_count;
    }

    /**
     * The primitive field is boxed, so the result is never null; if the server left the key out,
     * callers get 0.
     */
    public Long getVoice_charge_num() {
        return voice_charge_num;
    }

    public Long getVideo_charge_num() {
        return video_charge_num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire order that the Parcel constructor reads back.
        dest.writeInt(is_vip);
        dest.writeLong(diamond);
        dest.writeInt(normal_message_charge_num);
        dest.writeInt(free_message_count);
        dest.writeLong(voice_charge_num);
        dest.writeLong(video_charge_num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this creator to rebuild a ChargeInfo read from a Parcel, for example one
     * carried in an Intent or Bundle.
     */
    public static final Creator<ChargeInfo> CREATOR = new Creator<ChargeInfo>() {
        @Override
        public ChargeInfo createFromParcel(Parcel in) {
            return new ChargeInfo(in);
        }

        @Override
        public ChargeInfo[] newArray(int size) {
            return new ChargeInfo[size];
        }
    };
}
