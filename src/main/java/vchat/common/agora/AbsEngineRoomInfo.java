package vchat.common.agora;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A joined RTC channel. Its listeners hear, on the main thread, about this user's join, the remote users
 * coming and going, and a lost connection, until the channel is left.
 */
public abstract class AbsEngineRoomInfo {

    public interface EngineRoomListener {
        /** A remote user left the channel; dropped is true when the user's connection broke off. */
        void onUserOffline(long uid, boolean dropped);

        void onConnectionLost(int reason);

        void onUserJoined(long uid);

        void onJoinSuccess(long uid);
    }

    private final String channelId;
    private final Set<EngineRoomListener> listeners = new CopyOnWriteArraySet<>();

    protected AbsEngineRoomInfo(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void addListener(EngineRoomListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EngineRoomListener listener) {
        listeners.remove(listener);
    }

    void notifyJoinSuccess(long uid) {
        for (EngineRoomListener listener : listeners) {
            listener.onJoinSuccess(uid);
        }
    }

    void notifyUserJoined(long uid) {
        for (EngineRoomListener listener : listeners) {
            listener.onUserJoined(uid);
        }
    }

    void notifyUserOffline(long uid, boolean dropped) {
        for (EngineRoomListener listener : listeners) {
            listener.onUserOffline(uid, dropped);
        }
    }

    void notifyConnectionLost(int reason) {
        for (EngineRoomListener listener : listeners) {
            listener.onConnectionLost(reason);
        }
    }
}
