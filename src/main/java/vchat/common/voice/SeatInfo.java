package vchat.common.voice;

import vchat.common.entity.RoomUser;

/**
 * A seat of a voice room: openStatus 1 open (0 closed by the host), micStatus 1 mic on, and the user on it
 * (null or user id 0 when empty).
 */
public class SeatInfo {
    private final int seatId;
    private int micStatus;
    private int openStatus;
    private int status;
    private RoomUser user;

    public SeatInfo(int seatId, int micStatus, int openStatus, int status, RoomUser user) {
        this.seatId = seatId;
        this.micStatus = micStatus;
        this.openStatus = openStatus;
        this.status = status;
        this.user = user;
    }

    public int getSeatId() {
        return seatId;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RoomUser getUser() {
        return user;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }
}
