package vchat.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.kevin.core.app.KlCore;

/**
 * Takes down the app's notifications of one conversation.
 */
public class NotificationUtil {
    private static final NotificationUtil INSTANCE = new NotificationUtil();

    public static NotificationUtil getInstance() {
        return INSTANCE;
    }

    /** Cancels the notifications posted with the conversation's target id as their tag. */
    public void cancelNotification(String targetId) {
        NotificationManager manager = (NotificationManager) KlCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (targetId.equals(n.getTag())) {
                manager.cancel(n.getTag(), n.getId());
            }
        }
    }
}
