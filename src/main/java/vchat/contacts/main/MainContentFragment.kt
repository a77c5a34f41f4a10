/*
 * Hosts the main two-tab page (newbie and nearby lists) plus header shortcuts, a reward-ad entry,
 * a country/age filter dialog and a lure dialog. onFragmentViewCreated runs initLazy, which wires
 * the views and starts presenter loads, and then registers with EventBus; onDestroy unregisters.
 * Results come back through view callbacks such as onLureInfo, onLiveShowConfig, updateLuckyGame,
 * onVipInfoGot and onDataGet, which update the views. The lureInfo and lureShowPending fields link
 * scheme handling, LureDialogEvent and the lure load. The paused flag and userVisibleHint decide
 * whether the next reward ad is loaded after one closes.
 */
package vchat.contacts.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.SPUtils
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DateUtil
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

import kotlinx.android.synthetic.main.main_content_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.contacts.R
import vchat.common.ad.reward.RewardAdHandle
import vchat.common.ad.reward.RewardAdManager
import vchat.common.analytics.Analytics
import vchat.common.constant.NormalContent
import vchat.common.entity.LiveShowConfig
import vchat.common.entity.LureInfo
import vchat.common.entity.NightClubConfig
import vchat.common.entity.ProductInfo
import vchat.common.entity.response.ConfigInfo
import vchat.common.event.Ad10CountChangeEvent
import vchat.common.event.GotAdsEvent
import vchat.common.event.LureDialogEvent
import vchat.common.helper.PermissionHelper
import vchat.common.live.NightClubManager
import vchat.common.lure.LureManager
import vchat.common.manager.ConfigManager
import vchat.common.manager.CountryManager
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.SchemeManager
import vchat.common.manager.UserManager
import vchat.common.manager.VipChangeEvent
import vchat.common.manager.VipManager
import vchat.common.video.VideoMatchManager
import vchat.common.widget.CommonToast
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.VerticalTipsDialog
import vchat.common.widget.main.MainTabLangView
import vchat.contacts.lure.LureDialog
import vchat.contacts.main.filter.CountryListActivity
import vchat.contacts.main.filter.Filter
import vchat.contacts.main.filter.FilterDialog
import vchat.contacts.main.filter.getFilter
import vchat.contacts.main.filter.getFilterLiveData
import vchat.contacts.main.filter.getSavedUserId
import vchat.contacts.main.filter.saveFilter
import vchat.contacts.main.filter.saveUserId
import vchat.contacts.match.NightClubActivity
import vchat.contacts.match.NightClubPresenter
import vchat.contacts.match.contract.NightClubContract
import vchat.contacts.recommended.RcmdBaseFragment

/**
 * Serves as the view for both the filter presenter from createPresenter and the NightClubPresenter
 * added in initPresenters.
 */
class MainContentFragment : RcmdBaseFragment<MainFilterContract.Presenter>(),MainFilterContract.View, NightClubContract.View {
    /**
     * Looked up in initLazy and null before that, so updateBoxIcon and initAdEntry leave it
     * untouched if they run earlier.
     */
    private var adEntry: FaceImageView? = null
    /**
     * Created on first use and then reused, so the country result in onActivityResult updates the
     * same dialog instance that started CountryListActivity.
     */
    private val dialog : FilterDialog by lazy { FilterDialog(context) }
    /**
     * Kept in step with onPause and onResume; onAdClosed reads it so the next reward ad is not
     * loaded while the fragment is paused.
     */
    private var paused = false
    /**
     * Holds the latest LureDialog so it can be dismissed before a new one is shown or when a VIP
     * purchase succeeds.
     */
    private var lureDialog: LureDialog? = null
    /**
     * Id taken from the most recent VipInfo delivered to onVipInfoGot.
     */
    private var vipId: Long = 0
    /**
     * Filled from the app config in initLazy and read by applyHeaderBanners.
     */
    private var headerBannerSettings: List<ConfigInfo.HeaderBannerSetting>? = null
    /**
     * Cached by onLureInfo; onEvent shows it directly when it is present instead of loading again.
     */
    private var lureInfo: LureInfo? = null
    /**
     * Set when a lure should be shown before lureInfo has arrived (scheme type 1 or
     * LureDialogEvent); onLureInfo consumes it and resets it.
     */
    private var lureShowPending = false
    /**
     * Starts true; a null value would skip the whole block in setUserVisibleHint.
     */
    private var userVisibleFlag :Boolean?= true

    override fun getLayoutId(): Int {
        return R.layout.main_content_fragment
    }

    /**
     * Runs once from onFragmentViewCreated, before EventBus registration, so the views are wired
     * before any event handler touches them.
     */
    private fun initLazy(rootView: View?) {
        val menu = rootView?.findViewById<View>(R.id.menu)
        val contentRoot = rootView?.findViewById<View>(R.id.root_view)
        val realyGroup = rootView?.findViewById<View>(R.id.realy_group)
        val oldGroup = rootView?.findViewById<View>(R.id.old_group)
        val nightClubOld = rootView?.findViewById<View>(R.id.night_club_old)
        val startLiveView = rootView?.findViewById<View>(R.id.iv_start_live)
        val svgaView = rootView?.findViewById<SVGAImageView>(R.id.svga_view)
        adEntry = rootView?.findViewById(R.id.ad_enter)
        val mainTabLang1 = main_tab_lang1
        mainTabLang1?.setFaceImage(R.mipmap.ic_video_quick_date_lang)
        val mainTabLang2 = main_tab_lang2
        mainTabLang2?.setFaceImage(R.mipmap.ic_lucke_games)
        // Requests the camera, microphone and storage groups; both listeners are empty, so a click
        // only triggers the permission request.
        mainTabLang1?.setOnClickListener {
            val helper = PermissionHelper(activity)
            helper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener {
                override fun onSuccess(permission: String?) {
                }
            })
            helper.setDeniedListener(object : PermissionHelper.PermissionFailListener {
                override fun onFail(permission: String?, message: String?, code: Boolean) {
                }
            })
            helper.request("android.permission-group.CAMERA", "android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
        }
        // First click handler for tab 2; updateLuckyGame replaces it once the presenter reports
        // the lucky-game config.
        mainTabLang2?.setOnClickListener { LocalH5Provider.getInstance().openGame(activity, "", "109") }

        startLiveView?.setOnClickListener {
            val helper =PermissionHelper(activity)
            helper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener{
                override fun onSuccess(permission: String?) {
                    // The live start happens only after permission is granted.
                    presenter.startLive()
                }
            })
            helper.setDeniedListener(object : PermissionHelper.PermissionFailListener {
                override fun onFail(permission: String?, message: String?, code: Boolean) {
                }
            })
            helper.request("android.permission-group.CAMERA","android.permission-group.MICROPHONE","android.permission-group.STORAGE")
        }

        // Must be read before applyHeaderBanners runs below, which iterates this list.
        headerBannerSettings = ConfigManager.getInstance().config.headerBannerSetting
        // Top padding equals the status bar height and bottom padding is 56dp; at a density of 3
        // that gives 168px.
        contentRoot?.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        nightClubOld?.setOnClickListener {

            val helper =PermissionHelper(activity)
            helper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener{
                override fun onSuccess(permission: String?) {
                    Analytics.getInstance().logEvent("140")
                    startActivity(Intent(activity,NightClubActivity::class.java))
                }
            })
            helper.setDeniedListener(object : PermissionHelper.PermissionFailListener{
                override fun onFail(permission: String?, message: String?, code: Boolean) {

                }
            })
            helper.request("android.permission-group.CAMERA",
                    "android.permission-group.MICROPHONE", "android.permission-group.STORAGE")
        }
        mTabLayout.setPadding(DensityUtil.dip2px(context, 16f), 0, DensityUtil.dip2px(context, 10f), 0)

        menu?.setOnClickListener {
            presenter.loadCountries()
            Analytics.getInstance().logEvent("113")
        }
        // Sets the initial state; onTabChanged keeps the menu visible only on the first tab from
        // then on.
        menu?.visibility = if (mViewPager.currentItem == 0) View.VISIBLE else View.GONE
        LogUtil.info("alex_mainad", "create initAd")
        // First attempt to set up the ad entry; gotAdsEvent calls initAd again when ad config
        // arrives.
        initAd()

        // Scheme type 0 switches to the nearby tab after 2000ms, and type 1 defers a lure until
        // onLureInfo. Other types do nothing. Clearing afterwards stops the scheme from being
        // applied again.
        if (SchemeManager.getInstance().hasPendingScheme()) {
            when(SchemeManager.getInstance().schemeType){
                0 -> mViewPager.postDelayed({mViewPager.setCurrentItem(1)},2000)
                1 -> lureShowPending = true
            }
            SchemeManager.getInstance().clear()
        }
        val userInfo = UserManager.getInstance().userInfo
        // MCN users get neither group; other users get realy_group. old_group is hidden in both
        // branches.
        if (userInfo.isMcnUser) {
            realyGroup?.visibility= View.GONE
            oldGroup?.visibility= View.GONE
        } else {
            realyGroup?.visibility= View.VISIBLE
            oldGroup?.visibility= View.GONE
        }
        presenter.loadLureInfo()

        applyHeaderBanners()

        // Answered by onLiveShowConfig.
        presenter.loadLiveShowConfig()
    }

    /**
     * Applies only keys 1 (tab 1) and 3 (tab 2), skipping other keys, null entries and a null
     * list. It then always requests the lucky-game config, whose result arrives in
     * updateLuckyGame.
     */
    private fun applyHeaderBanners() {
        val headerIterator = headerBannerSettings?.indices
        if (headerIterator!=null){
            for (i in headerIterator){
                val headerBannerSetting = headerBannerSettings?.get(i)
                if (headerBannerSetting != null) {
                    val mainTabLangView: MainTabLangView
                    when(headerBannerSetting.key){
                        1 -> {
                            mainTabLangView = main_tab_lang1
                            applyBannerSetting(headerBannerSetting, mainTabLangView)
                        }
                        3 -> {
                            mainTabLangView = main_tab_lang2
                            applyBannerSetting(headerBannerSetting, mainTabLangView)
                        }
                        else -> {
                            /* do nothing */
                        }
                    }
                }
            }
        }
        presenter.loadLuckyGameConfig()
    }
    /**
     * Badge visibility comes from the setting. For key 3, the badge number is set to 1 unless the
     * stored show_luck_game_time falls on today. That time is written when tab 2 is tapped in
     * updateLuckyGame, so the badge comes back on a later day.
     */
    private fun applyBannerSetting(setting: ConfigInfo.HeaderBannerSetting, langView: MainTabLangView) {
        langView.setIsShowNum(setting.isBadge_show)
        when(setting.key){
            1 -> langView.setFaceImage(R.mipmap.ic_video_quick_date_lang)
            3 -> {
                langView.setFaceImage(R.mipmap.ic_lucke_games)
                if (!DateUtil.isSameDay(SPUtils.getInstance().getLong("show_luck_game_time"), System.currentTimeMillis())) {
                    langView.setNumber(1)
                }
            }
            else -> {
                /* do nothing */
            }
        }
    }

    /**
     * Hides the entry when ads are disabled. Type 2 users always see the contribute icon.
     * Otherwise isPlay picks the image, and every caller passes isAdLimitReached(), so a reached
     * limit shows play_lucky_draw and an open limit shows ad_gifts.
     */
    private fun updateBoxIcon(isPlay: Boolean) {
        if (presenter.isAdEnabled()) {
            LogUtil.info("alex_mainad", "显示宝箱")
            adEntry?.visibility = View.VISIBLE
            val userInfo = UserManager.getInstance().userInfo
            if (userInfo.type == 2) {
                adEntry?.loadImageRes(R.mipmap.contribute_icon)
            } else if (isPlay) {
                adEntry?.loadImageRes(R.mipmap.play_lucky_draw)
            } else {
                adEntry?.loadImageRes(R.mipmap.ad_gifts)
            }
        } else {
            LogUtil.info("alex_mainad", "不显示宝箱")
            adEntry?.visibility = View.GONE
        }
    }

    /**
     * The running blink set, kept so a new blink can cancel the previous one.
     */
    private var animatorSet: AnimatorSet? = null

    // Keeps the view hidden briefly, fades it in, holds it, then fades it out.
    private fun startBlinkAnimation(shownText: View) {
        // The first animator holds alpha at 0 and acts as a 500ms delay; the whole cycle lasts
        // 500+300+1500+300 = 2600ms.
        val disappear = ObjectAnimator.ofFloat(shownText, "alpha", 0f, 0f).apply { duration = 500 }
        val appear = ObjectAnimator.ofFloat(shownText, "alpha", 0f, 1f).apply { duration = 300 }
        val show = ObjectAnimator.ofFloat(shownText, "alpha", 1f, 1f).apply { duration =1500 }
        val hide = ObjectAnimator.ofFloat(shownText, "alpha", 1f, 0f).apply { duration = 300 }
        val hideSet = AnimatorSet()
        hideSet.playSequentially(disappear, appear, show, hide)
        // Cancelling the old set stops two sequences from driving the same alpha at once.
        animatorSet?.cancel()
        animatorSet = hideSet
        hideSet.start()
    }

    /**
     * Only one lure dialog is kept: the previous one is dismissed first, and the new one is
     * attached to this fragment's child manager.
     */
    override fun showLureDialog(info: LureInfo) {
        lureDialog?.dismissAllowingStateLoss()
        val lureDialog = LureDialog(info)
        lureDialog.showDialog(childFragmentManager)
        this.lureDialog = lureDialog
    }

    /**
     * isShowDiamond picks the diamond images and the task center, or the game images and the game
     * page, for both the tab-2 view and the old icon. Only the tab-2 click clears its badge and
     * stores the tap time. isShow only controls whether event 160 is logged.
     */
    override fun updateLuckyGame(isShowDiamond: Boolean, isShow: Boolean) {
        if (isShowDiamond) {
            main_tab_lang2.setFaceImage(R.drawable.ic_free_diamonds)
            val luckyGameOld = luckygame_icon_old
            luckyGameOld?.setImageResource(R.mipmap.ic_free_diamonds_img)
        } else {
            main_tab_lang2.setFaceImage(R.drawable.ic_luck_games)
            val luckyGameOld = luckygame_icon_old
            luckyGameOld?.setImageResource(R.mipmap.ic_lucky_games_img)
        }
        val mainTabLangView = main_tab_lang2
        mainTabLangView?.setOnClickListener {
            LogUtil.debug("lee", isShowDiamond.toString())
            Analytics.getInstance().logEvent("151")
            main_tab_lang2.setNumber(0)
            // This timestamp is what applyBannerSetting compares with today to decide whether the
            // badge comes back.
            SPUtils.getInstance().put("show_luck_game_time", System.currentTimeMillis())
            if (isShowDiamond) LocalH5Provider.getInstance().openTaskCenter(context, "", "109") else LocalH5Provider.getInstance().openGame(activity, "", "109")
            // Both entry points report the click to the presenter after opening the page.
            presenter.onLuckyGameClick()
        }
        if (isShow) if (isShowDiamond) Analytics.getInstance().logEvent("160") else Analytics.getInstance().logEvent("160")
        val luckyGameOld = luckygame_icon_old
        luckyGameOld?.setOnClickListener {
            LogUtil.debug("lee", isShowDiamond.toString())
            Analytics.getInstance().logEvent("151")
            if (isShowDiamond) LocalH5Provider.getInstance().openTaskCenter(context, "", "109") else LocalH5Provider.getInstance().openGame(activity, "", "109")
            presenter.onLuckyGameClick()
        }
    }

    /**
     * Adds a second presenter so the NightClubContract.View callbacks in this class get driven.
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(NightClubPresenter())
    }

    /**
     * Runs on the main thread. LureManager is always told about the change. On success the lure
     * dialog is closed and the box icon redrawn. VIP info is refreshed in every case, and the
     * result arrives in onVipInfoGot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(event: VipChangeEvent) {
        LogUtil.info("sam_vipchange", "充值成功" + event.isSuccess)
        LureManager.getInstance().onVipChanged(activity)
        if (event.isSuccess) {
            lureDialog?.dismissAllowingStateLoss()
            updateBoxIcon(presenter.isAdLimitReached())
        }
        presenter.refreshVipInfo()
    }

    override fun onDataEmpty() {

    }

    override fun onNightClubConfig(config: NightClubConfig?) {
    }

    override fun onLoadingDone() {

    }

    override fun onVipInfoGot(info: VipManager.VipInfo) {
        // A positive remaining-day count clears the tab 1 badge; zero or less leaves it unchanged.
        if (info.remainDays > 0) {
            main_tab_lang1.setNumber(0)
        }
        vipId = info.id
        // Hands the diamonds value from the VIP info to VideoMatchManager.
        VideoMatchManager.getInstance().setLastMatchTime(info.getDiamonds())
    }

    /**
     * Index 0 gives the newbie list and any other index gives the nearby list, matching the two
     * titles from getTabTitles.
     */
    override fun createFragmentClass(index: Int): Class<out Fragment> {
        return when (index) {
            0 ->
                NewbieFragment::class.java
            else ->
                NearbyFragment::class.java
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ad10CountChangeEvent(event: Ad10CountChangeEvent) {
        updateBoxIcon(presenter.isAdLimitReached())
    }

    override fun onSvgaReady(data: SVGAVideoEntity) {

    }

    /**
     * Titles must stay in the same order as createFragmentClass: index 0 newbie, index 1 nearby.
     */
    override fun getTabTitles(): Array<String> {
        val tabTitles = Array(2) { "" }
        tabTitles[0] = KlCore.getContext().getString(R.string.newbie_title)
        tabTitles[1] = KlCore.getContext().getString(R.string.nearby_title)
        return tabTitles
    }

    /**
     * Page id 11 is the newbie tab and 12 is nearby; selection starts the page timing and
     * trackPageExposed ends it.
     */
    override fun trackPageSelected(index: Int) {
        super.trackPageSelected(index)
        if (index == 0) {
            Analytics.getInstance().trackPageStart("11", mapOf("page" to "newbie"))
        } else {
            Analytics.getInstance().trackPageStart("12", mapOf("page" to "nearby"))
        }
    }

    override fun trackPageExposed(index: Int) {
        super.trackPageExposed(index)
        if (index == 0) {
            Analytics.getInstance().trackPageEnd("11", mapOf("page" to "newbie"))
        } else {
            Analytics.getInstance().trackPageEnd("12", mapOf("page" to "nearby"))
        }
    }

    /**
     * Keeps the filter menu visible only on the newbie tab, as initLazy set it up at start.
     */
    override fun onTabChanged(index: Int) {
        super.onTabChanged(index)
        menu?.visibility = if (index == 0) View.VISIBLE else View.GONE
    }

    override fun onProductInfo(info: ProductInfo?) {
    }

    /**
     * The live button is shown only for MCN users when the config is enabled; nothing here hides
     * it again.
     */
    override fun onLiveShowConfig(config: LiveShowConfig) {
        if (config.enable) {
            val userInfo = UserManager.getInstance().userInfo
            if (userInfo.isMcnUser) {
                val mainLive = iv_start_live
                mainLive?.visibility=View.VISIBLE
            }
        }
    }

    /**
     * The pending flag is cleared even when info is null, so a failed load does not retry by
     * itself. This path passes false to showLure, while onEvent passes true.
     */
    override fun onLureInfo(info: LureInfo?) {
        lureInfo = info
        if (lureShowPending) {
            info?.let {
                presenter.showLure(it, false)
            }
            lureShowPending = false
        }
    }

    /**
     * Retries initAd once ad config exists; initAd ignores it if an earlier call already ran with
     * ads enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotAdsEvent(event: GotAdsEvent) {
        LogUtil.info("alex_mainad", "获取到广告配置，初始化")
        initAd()
    }

    override fun onNoMoreData() {

    }

    /**
     * Releases the shared night-club manager when the presenter reports it closed.
     */
    override fun onNightClubClosed() {
        NightClubManager.getInstance().release()
    }

    /**
     * initLazy runs before register so that event handlers find the views and adEntry already set
     * up.
     */
    override fun onFragmentViewCreated(view: View?) {
        super.onFragmentViewCreated(view)
        initLazy(view)
        EventBus.getDefault().register(this)
    }

    /**
     * Sets a click listener only while ads are enabled. Type 2 users open the rank page. A reached
     * limit logs 203 and opens the task center. Otherwise 202 is logged and a reward ad is shown;
     * failure callbacks toast diamond_coming.
     */
    fun initAdEntry() {
        if (presenter.isAdEnabled()) {
            adEntry?.setOnClickListener {
                val userInfo = UserManager.getInstance().userInfo
                if (userInfo.type == 2) {
                    LocalH5Provider.getInstance().openWebPage(context, ConfigManager.getInstance().config.h5.rankUrl, "100")
                    return@setOnClickListener
                }
                if (presenter.isAdLimitReached()) {
                    Analytics.getInstance().logEvent("203")
                    LocalH5Provider.getInstance().openTaskCenter(activity, "", "100")
                } else {
                    Analytics.getInstance().logEvent("202")
                    RewardAdHandle.getInstance().show(activity, object : RewardAdManager.IRewardAd {
                        override fun onFailed(ad: Int) {
                            CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                        }

                        override fun onAdShowFailed(ad: Int) {
                            CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                        }

                        override fun onAdClosed(ad: Int) {
                            // Loads the next ad (slot 10) only if the activity is alive, the
                            // fragment is not paused and it is visible.
                            if (activity != null && !activity!!.isFinishing && !paused && userVisibleHint) {
                                RewardAdManager.getInstance().loadAd(activity, 10)
                            }
                        }

                        override fun onRewarded(rewarded: Boolean, rewardId: String, id: Int) {
                            if (rewarded) {
                                // Only a granted reward is reported, with the same slot 10 and the
                                // rewardId from the SDK.
                                RewardAdHandle.getInstance().reward(activity, 10, rewardId)
                            }
                        }

                        override fun onAdNotReady(ad: Int) {
                            CommonToast.show(KlCore.getContext().getString(R.string.diamond_coming))
                        }
                    })
                }
            }
        }
    }

    /**
     * Reached after the menu click calls loadCountries. If the saved user id differs from the
     * current user, the stored filter is reset and the id saved, so one account's filter is never
     * applied to another. The dialog is then bound with the VIP flag.
     */
    override fun onDataGet(countries: List<CountryManager.Country>, vipInfo: VipManager.VipInfo?) {
        val savedUserId: Long = getSavedUserId()
        if (savedUserId != UserManager.getInstance().userInfo.userId) {
            saveFilter(Filter())
            saveUserId(UserManager.getInstance().userInfo.userId)
        }
        val filter: Filter = getFilter()
        dialog.bindFilter(vipInfo != null && vipInfo.isVip, filter, countries, object : FilterDialog.CallBack {
            override fun onCountriesSelected(selectedCountries: ArrayList<Int>) {
                CountryListActivity.start(this@MainContentFragment, 200, selectedCountries)
            }

            override fun onFilterConfirmed(newFilter: Filter) {
                // Copies the confirmed fields into the filter loaded above, which the dialog
                // callbacks keep referring to.
                filter.female = newFilter.female
                filter.ageFrom = newFilter.ageFrom
                filter.countrySet = newFilter.countrySet
                filter.ageTo = newFilter.ageTo
                if (vipInfo != null && vipInfo.isVip) {
                    // finalFilter gets its own HashSet, so the posted and saved filter does not
                    // share a set instance with filter.
                    val finalFilter = filter.copy()
                    finalFilter.countrySet = HashSet()
                    finalFilter.countrySet.addAll(filter.countrySet)
                    getFilterLiveData().postValue(finalFilter)
                    saveFilter(finalFilter)
                } else {
                    // Non-VIP users get the default filter saved and posted, and then the
                    // subscribe prompt.
                    saveFilter(Filter())
                    getFilterLiveData().postValue(getFilter())
                    val vipTipDialog = VerticalTipsDialog.builder().setTitleRes(vchat.common.R.string.subscribe_to_free)
                            .setContentRes(vchat.common.R.string.subscribe_hint_for_filter)
                            .setOkTextRes(vchat.common.R.string.subscribe_vip).setOkIcon(vchat.common.R.mipmap.icon_vip)
                            .setOkBackground(vchat.common.R.drawable.common_vip_cornor22_bg)
                            .setCancelBackground(vchat.common.R.drawable.common_shape_bg_dialog_left).setCancelTextColor(0xFFFD4109.toInt())
                            .setOkTextSize(16).setCancelTextSize(16)
                            .setOkTextColor(0xFF212121.toInt()).setCancelTextColor(0xFFFD4109.toInt())
                            .setOkListener(object : DialogBtnListener<VerticalTipsDialog> {
                                override fun onClick(tipsDialog: VerticalTipsDialog, displayer: View?): Boolean {
                                    LocalH5Provider.getInstance().openVipCenter(mContext, "Vip Center", "?from=5")
                                    return false
                                }
                            }).build(context)
                    vipTipDialog.show()
                }
                // Runs after both branches, so the dialog closes whether or not the filter was
                // kept.
                dialog.dismiss()
            }

            override fun onVipClick() {
                dialog.dismiss()
                LocalH5Provider.getInstance().openVipCenter(mContext, "Vip Center", "?from=5")
            }
        })
        dialog.show()
    }

    override fun createPresenter(): MainFilterContract.Presenter {
        return MainFilterPresenter()
    }

    /**
     * Handles request 200 from CountryListActivity, started in onCountriesSelected. Returned ids
     * are mapped to Country objects by nationId. For example, ids {3, 7} pick the countries with
     * those nationIds, and ids with no match are dropped. Nothing happens without data or without
     * presenter countries.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                200 -> if (null != data) {
                    val countries: List<CountryManager.Country>? = presenter.getCountries()
                    if (null != countries) {
                        val selected = HashSet<CountryManager.Country>()
                        val selectedIds = CountryListActivity.getIdsFromIntent(data).toSet()
                        for (country in countries) {
                            if (selectedIds.contains(country.nationId)) {
                                selected.add(country)
                            }
                        }
                        dialog.setCountries(countries, selected)
                    }
                    return
                }
            }
        }
    }

    /**
     * Pairs with the register in onFragmentViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        presenter?.onDestroy()
    }

    /**
     * With cached info the lure is shown at once. Otherwise the pending flag is set and a load is
     * started, and onLureInfo finishes the job.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LureDialogEvent) {
        val cur = lureInfo
        if (cur == null) {
            lureShowPending = true
            presenter.loadLureInfo()
        } else {
            presenter.showLure(cur, true)
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    /**
     * Stays false until initAd runs while ads are enabled.
     */
    private var adInitialized = false;
    /**
     * Calls take effect until one runs with ads enabled. It runs from initLazy and again on GotAdsEvent. The reward
     * ad SDK is initialised only while the ad limit is not reached.
     */
    fun initAd() {
        LogUtil.info("alex_mainad", "准备initAd")
        if (!adInitialized) {
            LogUtil.info("alex_mainad", "init")
            updateBoxIcon(presenter.isAdLimitReached())
            initAdEntry()
            // The reward SDK is preloaded only while the limit is open.
            if (!presenter.isAdLimitReached()) {
                RewardAdManager.getInstance().preload(activity)
            }
            // Taken from isAdEnabled, so a call made while ads are disabled leaves the flag false
            // and a later call tries again.
            adInitialized = presenter.isAdEnabled();
        }
    }

    /**
     * Each time the page becomes visible, pop_view blinks once and the pop show count is reset to
     * 0.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisibleFlag?.let {userVisible->
            if (isVisibleToUser && userVisible) {
                pop_view?.let {popView->
                    startBlinkAnimation(popView)
                }
                NormalContent.setPopShowCount(0)
            }
        }

    }
}
