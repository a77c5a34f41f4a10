package vchat.contacts.main

import android.os.Bundle
import android.view.View
import vchat.common.manager.LocalH5Provider
import vchat.contacts.main.filter.getFilterLiveData

/**
 * The home tab's first page: the newest users, filtered by the saved filter.
 */
class NewbieFragment : AbsChildFragment<MainChildContract.Presenter>() {

    override fun getPageName() = "newbie"

    override fun createPresenter(): MainChildContract.Presenter = ChildListPresenter(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new filter reloads the list.
        getFilterLiveData().observe(viewLifecycleOwner) { presenter.refresh(false) }
        if (userVisibleHint) {
            presenter.onVisible()
        }
    }

    override fun onHeaderClick(isVip: Boolean) {
        LocalH5Provider.getInstance().openVipCenter(context, "Vip Center", if (isVip) "?from=11" else "?from=12")
    }
}
