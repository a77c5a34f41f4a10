/*
 * Keeps the device's Firebase Cloud Messaging token and the topic set the app has subscribed to,
 * as one process-wide instance. fetchToken asks Firebase for the token asynchronously. On success
 * it stores the token, posts it to the server through uploadToken and brings topic subscriptions
 * in line with the signed-in user's push topics. Both the upload and the topic sync do nothing
 * until the user is logged in and the token is non-empty, so they have to be run again after
 * login. setToken, called when Firebase refreshes the token, stores and uploads it but leaves
 * subscriptions alone.
 */
package vchat.common.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.utils.LogUtil;

import org.jetbrains.annotations.NotNull;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class FcmManager {
    /**
     * Empty until fetchToken or setToken supplies a value; an empty token blocks both the upload
     * and the topic sync.
     */
    String token = "";

    /**
     * The topics last subscribed to, compared against the user's push topics to decide whether to
     * resubscribe.
     */
    String topics[];

    /**
     * Holder-class idiom: the instance is created when getInstance first loads HOLDER, and
     * class-loading rules make that creation thread-safe.
     */
    private static final class HOLDER {
        private final static FcmManager instance = new FcmManager();
    }

    public static FcmManager getInstance() {
        return HOLDER.instance;
    }

    private void unsubscribeTopics(String... topics) {
        for (String topic : topics) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    public void checkTopicsSubscribe() {

        try {

            LogUtil.info("jordan_topicsub", "checkTopicsSubscribe");
            if (UserManager.getInstance().isLogin()) {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (null != userInfo) {
                    // For example, if nothing was recorded yet (null) and the user has ["a"], the
                    // result is true and "a" gets subscribed.
                    boolean changed = userInfo.topicsChanged(topics);
                    if (!TextUtils.isEmpty(token) && changed) {
                        LogUtil.info("jordan_topicsub", "去订阅");
                        if (null != topics) {
                            unsubscribeTopics(topics);
                        }

                        if (null != userInfo.getPushTopics()) {
                            subscribeTopics(userInfo.getPushTopics());
                        }
                        // Recorded even when null, so a later call where the user also has no
                        // topics compares null with null and does nothing. Any exception in the
                        // whole check is swallowed.
                        topics = userInfo.getPushTopics();

                    }

                }
            }
        } catch (Exception e) {

        }

    }

    private void subscribeTopic(final String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Logs on completion whether or not the subscription succeeded.
                            LogUtil.debug("jordan_fcm", "subscribe topic:" + topic);

                        }
                    });
        } catch (Exception e) {

        }

    }

    private void refreshTopics() {
        checkTopicsSubscribe();
    }

    public void fetchToken() {

        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                LogUtil.debug("jordan_fcm", "getInstanceId failed:" + task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            LogUtil.debug("jordan_fcm", "token=>" + token + "<=");
                            // Qualified because the local token shadows the field.
                            FcmManager.this.token = token;

                            uploadToken();
                            checkTopicsSubscribe();
                            // This second pass usually finds the recorded topics equal to the
                            // user's and does nothing, unless user info changed in between.
                            refreshTopics();
                        }
                    });
        } catch (Exception e) {

        }

    }

    /**
     * Replaces the recorded topics without touching any Firebase subscription; the next check
     * compares against the new value.
     */
    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public void subscribeTopics(String... topics) {
        for (String topic : topics) {
            subscribeTopic(topic);
        }
    }

    public void setToken(String token) {
        this.token = token;
        uploadToken();
    }

    public void uploadToken() {
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!TextUtils.isEmpty(token) && isLogin) {
            // Runs the request in the background. Its result and errors are ignored, and nothing
            // retries a failed upload.
            RxTools2Kt.exec(new IExec<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    RestClientBuilder builder = RestClient.builder();
                    builder.params("fcm_token", token);
                    builder.url("/xchat/user/userApi/UpdateUserFcm");
                    return builder.build(BaseResponse.class).execute();
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                }

                @Override
                public void onSuccess(Object o) {
                }
            });
        }
    }
}
