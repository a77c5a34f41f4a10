/*
 * Shows the nearby list through ChildListPresenter(true), reloading it whenever the saved filter
 * changes and on creation when already visible; a GPS retry asks for location permission and
 * refreshes once granted.
 */
package vchat.contacts.main

import android.Manifest
import android.os.Bundle
import android.view.View
import vchat.common.helper.PermissionHelper
import vchat.common.manager.LocalH5Provider
import vchat.contacts.main.filter.getFilterLiveData

/**
 * The home tab's second page: the users nearest to where the device is.
 */
class NearbyFragment : AbsChildFragment<MainChildContract.Presenter>() {

    override fun getPageName() = "nearby"

    override fun createPresenter(): MainChildContract.Presenter = ChildListPresenter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData hands an observer its current value, if one is set, so observing can itself
        // trigger a refresh.
        getFilterLiveData().observe(viewLifecycleOwner) { presenter.refresh(false) }
        if (userVisibleHint) {
            presenter.onVisible()
        }
    }

    /** Asks for the location, then loads again. */
    override fun onGpsRetry() {
        val helper = PermissionHelper(activity)
        helper.setGrantedListener { presenter?.refresh(false) }
        helper.request(Manifest.permission_group.LOCATION)
    }

    override fun onHeaderClick(isVip: Boolean) {
        LocalH5Provider.getInstance().openVipCenter(context, "Vip Center", if (isVip) "?from=13" else "?from=14")
    }
}
