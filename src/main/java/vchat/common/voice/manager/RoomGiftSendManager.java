package vchat.common.voice.manager;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.ComboGift;

/**
 * The room gifts sent and not yet answered by the server; emptied when the room is left.
 */
public class RoomGiftSendManager {
    private static final RoomGiftSendManager INSTANCE = new RoomGiftSendManager();

    private final List<ComboGift> sending = new ArrayList<>();

    public static RoomGiftSendManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(ComboGift gift) {
        sending.add(gift);
    }

    public synchronized void remove(ComboGift gift) {
        sending.remove(gift);
    }

    public synchronized List<ComboGift> getSending() {
        return new ArrayList<>(sending);
    }

    public synchronized void clear() {
        sending.clear();
    }
}
