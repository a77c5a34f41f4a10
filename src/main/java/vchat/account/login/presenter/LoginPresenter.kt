/*
 * Loads the country list inside exec and hands it to the view on the main dispatcher; a failure
 * sends the localized message to the view instead.
 */
package vchat.account.login.presenter

import kotlinx.coroutines.withContext
import vchat.account.login.contract.LoginContract
import vchat.common.manager.CountryManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException

/**
 * The countries a user can register in.
 */
class LoginPresenter : ForegroundPresenter<LoginContract.View>() {

    fun loadCountries() {
        exec {
            try {
                val countries = CountryManager.getInstance().getCountries()
                withContext(ExecPresenter.mainDispatcher) { view?.showCountries(countries) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { view?.onInfoMessage(LocaleException(e).message) }
            }
            // Runs after either branch, so the view can end its loading state whether or not the
            // countries arrived.
            withContext(ExecPresenter.mainDispatcher) { view?.onRequestComplete() }
        }
    }
}
