package vchat.common.util;

import android.util.Log;

import com.kevin.core.utils.LogStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows the steps of a flow (a payment, a call, a match) under its tag: each step is logged with the
 * flow's step count, and the end with its outcome, after which the count starts again.
 */
public class LogMonitor {
    private static final LogMonitor INSTANCE = new LogMonitor();
    private final Map<String, Tagged> tags = new HashMap<>();

    public static LogMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized Tagged withTag(String tag) {
        Tagged tagged = tags.get(tag);
        if (tagged == null) {
            tagged = new Tagged(tag);
            tags.put(tag, tagged);
        }
        return tagged;
    }

    public static class Tagged {
        private final String tag;
        private int steps;

        Tagged(String tag) {
            this.tag = tag;
        }

        public synchronized void log(String value) {
            steps++;
            Log.i("LogMonitor", tag + " #" + steps + " " + value);
        }

        public synchronized void end(String value, LogStatus status) {
            Log.i("LogMonitor", tag + " end after " + steps + " steps, " + status + ": " + value);
            steps = 0;
        }
    }
}
