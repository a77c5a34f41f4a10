package vchat.account.login.contract;

import vchat.common.mvp.ForegroundView;

public interface LoginMobileContract {

    interface View extends ForegroundView {
        /** A code was sent to the phone. */
        void onCodeSent();

        void onError(String message);

        /** The logged-in user is saved. */
        void onUserInfoSaved();

        void onLoadingFailed();
    }
}
