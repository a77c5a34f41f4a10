/*
 * Settings screen contract: the presenter checks for a new version and logs out, and the view
 * clears its cache.
 */
package vchat.account.login.contract;

import vchat.common.mvp.ForegroundPresenter;

public interface SettingContract {

    interface View {
        void clearCache();
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void checkVersion();

        public abstract void logout();
    }
}
