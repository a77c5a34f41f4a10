package vchat.common.util;

/**
 * The flows LogMonitor follows; a web page may name others.
 */
public final class LogMonitorTag {
    public static final String GOOGLE_PAY = "google_pay";
    public static final String VIDEO_CALL = "video_call";
    public static final String VIDEO_MATCH = "video_match";

    private LogMonitorTag() {
    }
}
