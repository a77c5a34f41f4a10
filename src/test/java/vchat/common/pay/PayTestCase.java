/*
 * Shared setup for the pay-dialog tests: loginOnMain quick-logs in a user for the given nation,
 * saves it through UserManager and only then builds MainActivity, so subclasses must call it
 * before they use user or main.
 */
package vchat.common.pay;

import com.kevin.core.http.net.RestClient;

import org.robolectric.Robolectric;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;

/** A logged-in user on the main screen, where the pay dialogs open. */
abstract class PayTestCase extends AppTestCase {
    static final int US = 3;
    static final int INDIA = 1;

    protected UserInfo user;
    protected MainActivity main;

    protected void loginOnMain(int nation) {
        // Any nation other than INDIA is sent with country code 1.
        user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", nation == INDIA ? "91" : "1")
                .params("mobile", nation == INDIA ? "9876543210" : "2025550142")
                .params("nation", nation)
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
