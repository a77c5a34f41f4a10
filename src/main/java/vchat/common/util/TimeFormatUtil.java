package vchat.common.util;

import java.util.Locale;

/**
 * Formats call and voice times.
 */
public class TimeFormatUtil {

    /** Seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(int seconds) {
        int s = Math.max(seconds, 0);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
