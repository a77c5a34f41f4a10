/*
 * Describes one receiver on the room gift page and is passed between screens as a Parcelable. Its
 * four fields are set through the setters. They are written and read in the same order: seat id,
 * user id, image url, text.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A receiver offered on the room gift page: a seated user. */
public class GiftsUserBean implements Parcelable {
    /**
     * The receiver's seat in the room; it is 0 until set.
     */
    private int seatId;
    private long userId;
    private String imageUrl;
    private String text;

    public GiftsUserBean() {
    }

    /**
     * The reads must follow writeToParcel's order. Reading the long before the int would misalign
     * the bytes and corrupt every later field.
     */
    protected GiftsUserBean(Parcel in) {
        seatId = in.readInt();
        userId = in.readLong();
        imageUrl = in.readString();
        text = in.readString();
    }

    /**
     * The framework uses this creator to rebuild a GiftsUserBean read from a Parcel or a Bundle.
     */
    public static final Creator<GiftsUserBean> CREATOR = new Creator<GiftsUserBean>() {
        @Override
        public GiftsUserBean createFromParcel(Parcel in) {
            return new GiftsUserBean(in);
        }

        @Override
        public GiftsUserBean[] newArray(int size) {
            return new GiftsUserBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the same order the Parcel constructor reads back.
        dest.writeInt(seatId);
        dest.writeLong(userId);
        dest.writeString(imageUrl);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
