/*
 * Binds each country's name and dial code into an item_country_select row, and marks the dial code
 * view as selected when it equals the code last given to selectCountry. The list passed in is
 * copied into a new mutable list by toMutableList.
 */
package vchat.account.login.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import vchat.account.R
import vchat.common.manager.CountryManager

/**
 * The countries to register in; the chosen one is marked by its dial code.
 */
class CountryAdapter(countries: List<CountryManager.Country>?) :
    BaseQuickAdapter<CountryManager.Country, BaseViewHolder>(R.layout.item_country_select, countries?.toMutableList()) {

    private var selectedCode: String? = null

    fun selectCountry(code: String?) {
        selectedCode = code
    }

    override fun convert(helper: BaseViewHolder, item: CountryManager.Country) {
        helper.setText(R.id.tv_name, item.name).setText(R.id.tv_code, item.code)
        helper.getView<TextView>(R.id.tv_code).isSelected = item.code == selectedCode
    }
}
