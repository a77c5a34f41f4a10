/*
 * The night club screen takes its state from NightClubPresenter and lets the user start or cancel
 * a match with any host. btn_match is disabled as soon as it is tapped and stays so until a cancel
 * succeeds or a match fails. The config callbacks also set it, enabling it only for a non-null
 * open config. A started match shows the cancel button and routes on to the matching or waiting
 * screen. Timeouts and VIP info keep the contract's empty defaults here.
 */
package vchat.contacts.match

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import vchat.common.entity.NightClubConfig
import vchat.common.entity.ProductInfo
import vchat.common.greendao.user.User
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.CommonToast
import vchat.contacts.R
import vchat.contacts.match.contract.NightClubContract

/**
 * The night club: its hours, and matching with a host.
 */
class NightClubActivity : ForegroundActivity<NightClubPresenter>(), NightClubContract.View {

    override fun getLayoutId() = R.layout.night_club_activity

    override fun createPresenter() = NightClubPresenter()

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.btn_match).setOnClickListener {
            // Disabled at once so a second tap cannot start a second match while the first is in
            // flight.
            it.isEnabled = false
            // 0 asks for any host.
            presenter.startMatch(0)
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { presenter.cancelMatch() }
    }

    override fun onNightClubConfig(config: NightClubConfig?) {
        findViewById<TextView>(R.id.club_status).text = if (config == null) {
            getString(R.string.night_club_unavailable)
        } else {
            getString(R.string.night_club_open, config.openTime)
        }
        // Matching is only offered when the config was loaded; the presenter passes null when the
        // request failed.
        findViewById<View>(R.id.btn_match).isEnabled = config != null
    }

    override fun onNightClubClosed() {
        findViewById<TextView>(R.id.club_status).setText(R.string.night_club_closed)
        findViewById<View>(R.id.btn_match).isEnabled = false
    }

    override fun onProductInfo(info: ProductInfo?) {
        // A null product clears the text.
        findViewById<TextView>(R.id.speedup).text = info?.let { getString(R.string.night_club_speedup, it.display_country_price) }
    }

    override fun onMatchStarted(partner: User?) {
        findViewById<TextView>(R.id.partner).text = if (partner == null) {
            getString(R.string.night_club_waiting)
        } else {
            getString(R.string.night_club_matched, partner.showRemarkName)
        }
        // The cancel button stays visible from here until onCancelMatchSuccess hides it.
        findViewById<View>(R.id.btn_cancel).visibility = View.VISIBLE
        // Matched: wait for that host to take the user into the club; else keep matching
        ARouter.getInstance().build(if (partner == null) "/contacts/match/night_matching" else "/contacts/match/night_waiting")
            .withBoolean("is_auto_match", true).navigation(this)
    }

    override fun onCancelMatchSuccess() {
        findViewById<TextView>(R.id.partner).text = ""
        findViewById<View>(R.id.btn_cancel).visibility = View.GONE
        findViewById<View>(R.id.btn_match).isEnabled = true
    }

    override fun onMatchFailed(message: String?) {
        CommonToast.show(message)
        findViewById<View>(R.id.btn_match).isEnabled = true
    }
}
