/*
 * Defines the view and presenter roles for loading a country list. The presenter's loadCountries
 * is expected to end in the view's showCountries.
 */
package vchat.contacts.main.filter

import vchat.common.manager.CountryManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundView

interface CountryFilterContract {
    interface View : ForegroundView {
        fun showCountries(countries: List<CountryManager.Country>)
    }

    abstract class Presenter : ExecPresenter<View>() {
        abstract fun loadCountries()
    }
}
