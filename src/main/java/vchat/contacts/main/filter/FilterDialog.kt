/*
 * A bottom sheet dialog that edits a Filter with gender, age and country subviews. bindFilter
 * loads the views from a Filter and wires the buttons to CallBack. The full country picker is
 * reached through onCountriesSelected, and the caller pushes the picked countries back with
 * setCountries.
 */
package vchat.contacts.main.filter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.kevin.core.utils.DensityUtil
import kotlinx.android.synthetic.main.filter_dialog.*
import vchat.common.manager.CountryManager
import vchat.common.widget.dialog.BaseDialog
import vchat.contacts.R

class FilterDialog(context: Context?) : BaseDialog(context) {
    init {
        setContentView(R.layout.filter_dialog)
        // Anchors the window to the bottom at full width, so it appears as a sheet rather than a
        // centred dialog.
        window?.apply {
            val params = attributes
            params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    interface CallBack {
        fun onFilterConfirmed(filter: Filter)
        fun onCountriesSelected(ids: ArrayList<Int>)
        fun onVipClick()
    }

    /**
     * Must run after construction and before showing, since the views stay unset and unwired until
     * it is called. The vip overlay is shown only for users who are not vip, and it forwards taps
     * to onVipClick.
     */
    fun bindFilter(isVip: Boolean, filter: Filter, countryList: List<CountryManager.Country>, callBack: CallBack) {
        gender.setFilter(filter.female)
        age.setRange(filter.ageFrom, filter.ageTo)
        arrow.setOnClickListener { cancel() }
        if (!isVip) {
            vipBg.visibility = View.VISIBLE
        } else {
            vipBg.visibility = View.GONE
        }
        if (DensityUtil.isRtl()) {
            vip_icon.rotation = 180f
        } else {
            vip_icon.rotation = 0f
        }
        vipBg.setOnClickListener { callBack.onVipClick() }
        // The country section is hidden when the list is empty, but the selected set is still
        // passed to it.
        country.visibility = if (countryList.isNotEmpty()) View.VISIBLE else View.GONE
        country.setCountries(countryList, filter.countrySet)
        // Sends the ids of the currently chosen countries, so the caller can open the picker with
        // them preselected.
        country.findViewById<View>(R.id.more).setOnClickListener {
            val selectedIds = ArrayList<Int>()
            country.filter.forEach { c ->
                selectedIds.add(c.nationId)
            }
            callBack.onCountriesSelected(selectedIds)
        }
        done.setOnClickListener {
            // copy() is shallow, so countrySet is replaced with a new set. Without this, addAll
            // would change the caller's original filter.
            val ret = filter.copy()
            ret.female = gender.getFilter()
            ret.ageFrom = age.getFrom()
            ret.ageTo = age.getTo()
            ret.countrySet = HashSet()
            ret.countrySet.addAll(country.filter)
            callBack.onFilterConfirmed(ret)
        }
    }

    /**
     * Lets the caller replace the list and choices after the picker returns, without binding
     * everything again.
     */
    fun setCountries(countryList: List<CountryManager.Country>, chooseSet: Set<CountryManager.Country>) {
        country.setCountries(countryList, chooseSet)
    }
}
