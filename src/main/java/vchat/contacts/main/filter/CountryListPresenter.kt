/*
 * Loads countries through exec and switches to the main dispatcher before touching the view. The
 * view is null-checked, so a result that arrives after detach is dropped.
 */
package vchat.contacts.main.filter

import kotlinx.coroutines.withContext
import vchat.common.manager.CountryManager
import vchat.common.mvp.ExecPresenter

class CountryListPresenter : CountryFilterContract.Presenter() {
    override fun loadCountries() {
        exec {
            val countries = CountryManager.getInstance().getCountries()
            withContext(ExecPresenter.mainDispatcher) {
                view?.showCountries(countries)
            }
        }
    }
}
