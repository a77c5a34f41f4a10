package vchat.common.util;

import java.util.Locale;

/**
 * Time texts shown to the user.
 */
public class TimeUtil {

    /** Seconds as mm:ss, or H:mm:ss from an hour on. */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
