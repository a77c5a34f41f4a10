package vchat.common.event;

/** A seat's user won or lost a game gift: seatIndex is the seat's list position, -1 for several users. */
public class GameGiftEvent {
    private int seatIndex;

    public int getSeatIndex() {
        return seatIndex;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }
}
