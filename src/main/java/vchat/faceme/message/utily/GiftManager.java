package vchat.faceme.message.utily;

/**
 * The gift picked on the gift panel, as an index into the whole gift list.
 */
public class GiftManager {
    private static final GiftManager INSTANCE = new GiftManager();
    private int selectedIndex;

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
