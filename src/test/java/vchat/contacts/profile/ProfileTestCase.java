package vchat.contacts.profile;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import org.junit.Before;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;

/** The logged-in owner and another user on the server. */
public abstract class ProfileTestCase extends AppTestCase {
    protected UserInfo me, bob;

    @Before
    public void logIn() {
        bob = login("2025550401");
        me = login("2025550400");
        UserManager.getInstance().saveUserInfo(me);
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    protected <T extends android.app.Activity> T open(String path, Class<T> type) {
        ARouter.getInstance().build(path).navigation(app);
        return openNext(type);
    }
}
