/*
 * Receives Firebase Cloud Messaging callbacks for the app. onMessageReceived passes any data
 * payload to MessageNotificationSender for display and logs an analytics event with the payload
 * for every message. onNewToken reports the refreshed token to AppsFlyer and hands it to
 * FcmManager, which uploads it once the user is logged in.
 */
package vchat.common.fcm;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import vchat.common.analytics.Analytics;
import vchat.common.util.MessageNotificationSender;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private void onDataMessage() {


    }


    private void saveToken(String token) {
        // setToken stores the token and tries to upload it; subscriptions are not synced here.
        FcmManager.getInstance().setToken(token);

    }
    /**
     * Copies the entries into a HashMap, the type passed to logEvent.
     */
    private HashMap<String, String> copyMap(Map<String, String> incoming) {
        HashMap<String, String> data = new HashMap<>();
        for (Map.Entry<String, String> entry : incoming.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            onDataMessage();
            MessageNotificationSender.getInstance().handlePushData(remoteMessage.getData());


        }
        // Logged for every message, even one with an empty data payload. Failures are printed and
        // not rethrown, so the notification handling above is not affected.
        try{
            HashMap<String, String> dimensions = copyMap(remoteMessage.getData());
            Analytics.getInstance().logEvent("504", dimensions);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Reported to AppsFlyer before FcmManager sees the token.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(),token);
        saveToken(token);


    }

}
