package vchat.contacts.main.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import vchat.common.manager.CountryManager
import vchat.contacts.R

/**
 * The countries row of the filter: the chosen countries by name (all of them when none is chosen)
 * and a button (R.id.more) to choose.
 */
class CountryFilterView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** The chosen countries. */
    val filter = LinkedHashSet<CountryManager.Country>()

    init {
        LayoutInflater.from(context).inflate(R.layout.country_filter_view, this)
    }

    fun setCountries(countries: List<CountryManager.Country>, chosen: Set<CountryManager.Country>) {
        filter.clear()
        // Only countries still offered stay chosen.
        countries.filterTo(filter) { chosen.contains(it) }
        findViewById<TextView>(R.id.country_names).text = if (filter.isEmpty()) {
            resources.getString(R.string.filter_dialog_country_all)
        } else {
            filter.joinToString(", ") { it.name }
        }
    }
}
