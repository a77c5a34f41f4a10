package vchat.common.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.SplashActivity;

public class PushTest extends AppTestCase {

    private UserInfo login() {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", "2025550177").build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }

    private MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void newTokenIsUploadedForTheUser() {
        UserInfo user = login();
        service().onNewToken("token-a");
        waitFor(() -> "token-a".equals(server.fcmToken(user.userId)));
    }

    @Test
    public void theUsersPushTopicsAreSubscribed() {
        UserInfo user = login();
        FcmManager.getInstance().setToken("token-t");
        FcmManager.getInstance().checkTopicsSubscribe();
        assertArrayEquals(new String[]{"all", "nation_" + user.nation}, FcmManager.getInstance().topics);
        FcmManager.getInstance().setTopics(null);
    }

    @Test
    public void dataMessageShowsNotificationThatOpensTheApp() {
        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Anna").addData("content", "Are you free for a call?").build());
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Anna", shadowOf(n).getContentTitle().toString());
        assertEquals("Are you free for a call?", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushRules() {
        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("k", "v").build());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        service().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("body", "A gift for you").addData("scheme", "vchat://web?url=x").build());
        Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("vchat://web?url=x", open.getDataString());

        service().onNewToken("token-logged-out");
        UserInfo user = login();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1000:android:a1b2c3")
                .setApiKey("AIzaSyA00000000000000000000000000000000").setProjectId("vchat-test")
                .setGcmSenderId("1000").build());
        FcmManager.getInstance().fetchToken();
        waitFor(() -> ShadowLog.getLogsForTag("jordan_fcm").stream().anyMatch(l -> l.msg.startsWith("getInstanceId failed")));
        assertNull(server.fcmToken(user.userId));
    }
}
