package vchat.contacts.main

import com.opensource.svgaplayer.SVGAVideoEntity
import vchat.common.entity.LiveShowConfig
import vchat.common.entity.LureInfo
import vchat.common.manager.CountryManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundView

/**
 * The home tab's header: the filter, the lure offer, going live, the lucky game entry and the
 * treasure box.
 */
interface MainFilterContract {

    interface View : ForegroundView {
        fun showLureDialog(info: LureInfo)
        fun updateLuckyGame(isShowDiamond: Boolean, isShow: Boolean)
        fun onVipInfoGot(info: VipManager.VipInfo)
        fun onLiveShowConfig(config: LiveShowConfig)
        fun onLureInfo(info: LureInfo?)
        fun onDataGet(countries: List<CountryManager.Country>, vipInfo: VipManager.VipInfo?)
        fun onDataEmpty()
        fun onLoadingDone()
        fun onSvgaReady(data: SVGAVideoEntity) {}
        fun onNoMoreData() {}
    }

    abstract class Presenter : ExecPresenter<View>() {
        abstract fun loadCountries()
        abstract fun getCountries(): List<CountryManager.Country>?
        abstract fun startLive()
        abstract fun loadLureInfo()

        /** reload: the offer is asked again before it shows, as a kept one may be out of date. */
        abstract fun showLure(info: LureInfo, reload: Boolean)
        abstract fun loadLiveShowConfig()
        abstract fun loadLuckyGameConfig()
        abstract fun onLuckyGameClick()
        abstract fun refreshVipInfo()
        abstract fun isAdEnabled(): Boolean
        abstract fun isAdLimitReached(): Boolean
    }
}
