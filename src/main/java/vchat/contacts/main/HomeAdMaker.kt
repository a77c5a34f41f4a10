package vchat.contacts.main

import adnetwork.AdNetwork
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.app.KlCore
import vchat.common.ad.AdapterViewContentView

/**
 * The ad rows of the home lists: a banner ad of the ad network, loaded for a list and drawn into its row.
 */
object HomeAdMaker : MainChildContract.AdMaker {
    /** The ad network's placement of the home lists' ad rows. */
    private const val PLACEMENT = 11

    /** Loads an ad; onLoaded hears it on the main thread, and nothing is heard when the network has none. */
    fun load(onLoaded: (Any) -> Unit) {
        AdNetwork.load(KlCore.getContext(), AdNetwork.Format.BANNER, PLACEMENT, object : AdNetwork.LoadListener {
            override fun onLoaded(ad: AdNetwork.Ad) = onLoaded(ad)

            override fun onFailed(errorCode: Int) {
            }
        })
    }

    override fun bindView(helper: BaseViewHolder, ad: Any, container: AdapterViewContentView) {
        container.removeAllViews()
        container.addView((ad as AdNetwork.Ad).createView(container.context))
    }
}
