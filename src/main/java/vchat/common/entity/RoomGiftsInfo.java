package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** What the room gift page is opened with: the room and its seated users, in seat order. */
public class RoomGiftsInfo implements Parcelable {
    private long roomId;
    private List<GiftsUserBean> users = new ArrayList<>();

    public RoomGiftsInfo() {
    }

    protected RoomGiftsInfo(Parcel in) {
        roomId = in.readLong();
        users = in.createTypedArrayList(GiftsUserBean.CREATOR);
    }

    public static final Creator<RoomGiftsInfo> CREATOR = new Creator<RoomGiftsInfo>() {
        @Override
        public RoomGiftsInfo createFromParcel(Parcel in) {
            return new RoomGiftsInfo(in);
        }

        @Override
        public RoomGiftsInfo[] newArray(int size) {
            return new RoomGiftsInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roomId);
        dest.writeTypedList(users);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<GiftsUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<GiftsUserBean> users) {
        this.users = users;
    }

    /** The users as the page's receiver strip shows them, in the same order as getUsers(). */
    public List<GiftsUserBean> getPopupBeans() {
        return users;
    }
}
