package vchat.common.event;

/** The speaking state of the user at a seat (list position) changed. */
public class RoomSeatSpeakerEvent {
    private int seatIndex;

    public int getSeatIndex() {
        return seatIndex;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }
}
