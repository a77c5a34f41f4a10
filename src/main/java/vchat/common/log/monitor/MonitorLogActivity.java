/*
 * Shows the app's LogMonitor log lines in a text view: the device log is dumped on an IO thread,
 * and the text is set on the main thread.
 */
package vchat.common.log.monitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import vchat.common.R;

/**
 * The app's monitored flows (LogMonitor lines) as the device's log holds them, for the log-monitor account.
 */
public class MonitorLogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_log);
        TextView logView = findViewById(R.id.log_text);
        Schedulers.io().scheduleDirect(() -> {
            String text = readLog();
            AndroidSchedulers.mainThread().scheduleDirect(() -> logView.setText(text));
        });
    }

    private static String readLog() {
        try {
            Process process = new ProcessBuilder("logcat", "-d", "-v", "time", "LogMonitor:I", "*:S")
                    .redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Stops at the end of the stream, when read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            // The failure text is shown in place of the log.
            return "The log cannot be read: " + e.getMessage();
        }
    }
}
