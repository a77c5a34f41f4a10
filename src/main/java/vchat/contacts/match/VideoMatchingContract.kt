/*
 * Pairs the video-matching screen's callbacks with the presenter's operations. Presenter calls
 * start the work, and results come back through the matching View method: loadVipInfo to
 * showVipInfo, resetMatch to showMatchConfig, a setup through updateLocalView to onBindLocaleView,
 * and fetchAppEnterSetting to showAppEnterSetting.
 */
package vchat.contacts.match

import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.entity.response.AppEnterSettingResponse
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface VideoMatchingContract {
    interface View : ForegroundView {
        fun showVipInfo(vipInfo: VipManager.VipInfo?)
        fun showMatchConfig(matchConfig: MatchConfig?)
        fun onBindLocaleView(view: android.view.View?)
        fun showAppEnterSetting(resp: AppEnterSettingResponse?)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        /**
         * When setUp is true, local video is set up; when false, it is released. ready goes to
         * VideoMatchManager.
         */
        abstract fun updateLocalView(setUp: Boolean, isVisibleToUser: Boolean, ready: Boolean)
        abstract fun fetchAppEnterSetting(enterKey: String)
        abstract fun resetMatch()
        abstract fun loadVipInfo()
        abstract fun setLocalVideoEnabled(enabled: Boolean)
    }
}
