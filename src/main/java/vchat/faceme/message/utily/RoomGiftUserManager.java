package vchat.faceme.message.utily;

/**
 * The receiver picked on the room gift page, as a position in its user strip.
 */
public class RoomGiftUserManager {
    private static final RoomGiftUserManager INSTANCE = new RoomGiftUserManager();
    private int selectedPosition;

    public static RoomGiftUserManager getInstance() {
        return INSTANCE;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
