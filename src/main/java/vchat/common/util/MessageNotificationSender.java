/*
 * Turns a push's data map into a system notification. The text comes from "title" and "content",
 * falling back to "body". A high-importance channel is created on first use on Android 8 and
 * later. Each notification gets a new id from a shared counter, and that id is also the request
 * code of its tap intent. The tap opens an in-app link when the scheme matches, else the launcher
 * activity.
 */
package vchat.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.kevin.core.app.KlCore;

import java.util.Map;

import vchat.common.manager.SchemeManager;

/**
 * Shows a push's data payload as a notification: "title" and "content" (or "body") as its text, and a
 * "scheme" link of the app (vchat://...) opened by a tap; without a link the tap opens the app.
 */
public class MessageNotificationSender {
    public static final String CHANNEL_ID = "push";
    private static final MessageNotificationSender INSTANCE = new MessageNotificationSender();
    /**
     * Starts at 1 for each process and goes up by one per notification shown.
     */
    private int nextId = 1;

    public static MessageNotificationSender getInstance() {
        return INSTANCE;
    }

    public void handlePushData(Map<String, String> data) {
        String title = data.get("title");
        // An empty content falls back to body.
        String content = TextUtils.isEmpty(data.get("content")) ? data.get("body") : data.get("content");
        // With neither a title nor any text, nothing is posted.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        Context context = KlCore.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later requires a channel to post a notification, so the channel is created
        // once before the first one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        int id;
        // Locking gives concurrent pushes distinct ids.
        synchronized (this) {
            id = nextId++;
        }
        // A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting an earlier
        // notification's tap intent.
        PendingIntent open = PendingIntent.getActivity(context, id, openIntent(context, data.get("scheme")),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(open);
        manager.notify(id, builder.build());
    }

    private static Intent openIntent(Context context, String scheme) {
        Intent intent;
        // Only links in the app's own scheme are opened; any other value, or none, opens the
        // launcher activity.
        if (!TextUtils.isEmpty(scheme) && scheme.startsWith(SchemeManager.SCHEME + "://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            // Limiting the view intent to this package keeps other apps from handling the link.
            intent.setPackage(context.getPackageName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Starting an activity from a context other than an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
