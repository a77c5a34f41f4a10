package vchat.faceme;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.account.login.presenter.LoginMobilePresenter;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;

/**
 * The launcher: the main screen for a logged-in user, the phone login for anyone else.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemeManager.getInstance().keepPending(getIntent());
        ARouter.getInstance()
                .build(UserManager.getInstance().isLogin() ? LoginMobilePresenter.MAIN_PATH : "/account/login_mobile")
                .navigation(this);
        finish();
    }
}
