/*
 * Holds one seat as Gson reads it from the server's JSON, with snake_case keys mapped to fields.
 * It has only getters, and ResRoomInfo.toRoomInfo copies its five values into a mutable SeatInfo.
 */
package vchat.common.voice;

import com.google.gson.annotations.SerializedName;

import vchat.common.entity.RoomUser;

/** A seat as the server sends it. */
public class ResSeatInfo {
    @SerializedName("seat_id")
    private int seatId;
    @SerializedName("mic_status")
    private int micStatus;
    @SerializedName("open_status")
    private int openStatus;
    private int status;
    private RoomUser user;

    public int getSeatId() {
        return seatId;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public int getStatus() {
        return status;
    }

    public RoomUser getUser() {
        return user;
    }
}
