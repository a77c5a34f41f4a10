/*
 * Callbacks for the country list screen: the loaded countries, user info, a message when loading
 * fails, and onRequestComplete once a request has ended.
 */
package vchat.account.login.contract;

import java.util.List;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.CountryManager;
import vchat.common.mvp.ForegroundView;

public interface LoginContract {

    interface View extends ForegroundView {
        void showCountries(List<CountryManager.Country> countries);

        void onUserInfoLoaded(UserInfo info);

        void onInfoMessage(String message);

        /** The request ended, with or without success. */
        void onRequestComplete();
    }
}
