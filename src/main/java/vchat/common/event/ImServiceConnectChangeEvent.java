/*
 * Holds one IM connection status, passed to the constructor, for anything listening for connection
 * changes.
 */
package vchat.common.event;

/**
 * Posted when the IM connection changes.
 */
public class ImServiceConnectChangeEvent {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    /**
     * One of the three constants above; the constructor does not check the value.
     */
    public int status;

    public ImServiceConnectChangeEvent(int status) {
        this.status = status;
    }
}
