/*
 * Keeps the logged-in user in memory and as Gson JSON in the "user_manager" preferences, loading
 * it lazily on the first read. Each load or save also hands the user's token to RestClient so
 * requests carry it. Saving connects the IM client and logout disconnects it. refreshUserInfo
 * fetches the user from the server off the main thread and stores it only if the user is still
 * logged in.
 */
package vchat.common.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.im.RongyunUtily;

/**
 * Holds the logged-in user, kept in SharedPreferences across starts.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String SP_NAME = "user_manager";
    private static final String KEY_USER = "user_info";
    private UserInfo userInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Preferences are read only while nothing is cached; with no saved JSON this returns null and
     * tries again on the next call.
     */
    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = SPUtils.getInstance(SP_NAME).getString(KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                userInfo = new Gson().fromJson(json, UserInfo.class);
                // Restoring the token here means requests made after a restart are sent with the
                // saved login.
                RestClient.setToken(userInfo.token);
            }
        }
        return userInfo;
    }

    /**
     * info must not be null, because its token is read at once.
     */
    public synchronized void saveUserInfo(UserInfo info) {
        userInfo = info;
        RestClient.setToken(info.token);
        SPUtils.getInstance(SP_NAME).put(KEY_USER, new Gson().toJson(info));
        RongyunUtily.getInstance().connect(info);
    }

    public synchronized void logout() {
        userInfo = null;
        RestClient.setToken(null);
        RongyunUtily.getInstance().logout();
        SPUtils.getInstance(SP_NAME).remove(KEY_USER);
    }

    /** Reloads the user from the server off the main thread; on success saves it and posts UserInfoChangeEvent. */
    public void refreshUserInfo() {
        RxTools2Kt.exec(new IExec<UserInfo>() {
            @Override
            public UserInfo doInBackground() {
                return RestClient.builder().url("/xchat/user/userApi/GetUserInfo").build(UserInfo.class).execute();
            }

            @Override
            public void onSuccess(UserInfo info) {
                // If a logout happened while the request ran, isLogin is now false, so the late
                // reply does not log the user back in.
                if (isLogin()) {
                    saveUserInfo(info);
                    EventBus.getDefault().post(new UserInfoChangeEvent());
                }
            }

            // Failures are dropped, and the cached user stays as it was.
            @Override
            public void onError(LocaleException e) {
            }
        });
    }

    /**
     * Logged in means a user is held and has a non-empty token; this call may load the user from
     * preferences first.
     */
    public boolean isLogin() {
        UserInfo info = getUserInfo();
        return info != null && !TextUtils.isEmpty(info.token);
    }
}
