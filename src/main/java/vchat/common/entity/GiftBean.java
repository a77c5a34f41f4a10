/*
 * Describes one entry of the gift list, parsed by Gson and passed between components as a
 * Parcelable. The Parcel constructor reads the six fields in the order writeToParcel writes them,
 * so both must change together. There are only getters, so a GiftBean gets its values from parsing
 * or from a parcel.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A gift of the gift list.
 */
public class GiftBean implements Parcelable {
    private long id;
    /** 0 a gift, 1 a gift pack. */
    private int type;
    private String name;
    /** The diamonds the gift costs. */
    @SerializedName("gift_price")
    private long giftPrice;
    @SerializedName("gift_url")
    private String giftUrl;
    @SerializedName("effect_url")
    private String effectUrl;

    public GiftBean() {
    }

    /**
     * The read order is long id, int type, string name, long price, string gift url, string effect
     * url; a string written as null reads back as null.
     */
    protected GiftBean(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        name = in.readString();
        giftPrice = in.readLong();
        giftUrl = in.readString();
        effectUrl = in.readString();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getGiftPrice() {
        return giftPrice;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a gift without an effect url survives the round trip.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeLong(giftPrice);
        dest.writeString(giftUrl);
        dest.writeString(effectUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this creator to rebuild a GiftBean read from a Parcel or a Bundle.
     */
    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel in) {
            return new GiftBean(in);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
