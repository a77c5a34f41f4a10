/*
 * Runs the video-match entry screen: a looping animation, a local camera preview, a price or
 * free-count line, a sex filter and the button that starts matching. Presenter callbacks and
 * EventBus events write the shared fields (costs, free count, balance, VIP flag, half-price flag),
 * and refreshPriceView redraws from them. Every way of starting, whether a tap, a dialog confirm
 * or a history result, goes through toStartMatch. That method asks for permissions, then
 * checkChargeable, then either routes to the waiting screen or shows the recharge dialog.
 * Visibility and lifecycle hooks turn the preview and the free-times countdown on and off.
 */
package vchat.contacts.match

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.entity.response.AppEnterSettingResponse
import vchat.common.entity.response.UserInfo
import vchat.common.event.GetVideoMatchChanceEvent
import vchat.common.event.MatchCountChangeEvent
import vchat.common.event.ToRechargeEvent
import vchat.common.event.VideoCallEndEvent
import vchat.common.helper.PermissionHelper
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.manager.VipChangeEvent
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundFragment
import vchat.common.presenter.VideoMatchTimesPresenter
import vchat.common.presenter.VideoMatchViewContract
import vchat.common.util.SVGALoader
import vchat.common.video.VideoMatchManager
import vchat.common.web.view.WebActivity
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.GetFreeTimesDialog
import vchat.common.widget.dialog.GotExtraTimesDialog
import vchat.common.widget.dialog.McnMatchEndDialog
import vchat.common.widget.dialog.VerticalTipsDialog
import vchat.common.widget.dialog.VipExpireDialog
import vchat.common.widget.dialog.VipGuideDialog
import vchat.common.widget.dialog.VipMatchDialog
import vchat.contacts.R
import vchat.contacts.widget.dialog.FilterMatchdialog

/**
 * Implements two view contracts: VideoMatchPresenter (from createPresenter) drives config, VIP and
 * preview, and the extra VideoMatchTimesPresenter drives free-time grants and the countdown.
 */
class VideoMatchingFragment : ForegroundFragment<VideoMatchPresenter>(),
    VideoMatchingContract.View, VideoMatchViewContract.View {
    /**
     * Read only by the SVGA entry click handler; while it is null that click does nothing.
     */
    private var appEnterSetting: AppEnterSettingResponse? = null
    /**
     * A value of 1 enables the free-times dialog and the countdown, but only together with no free
     * matches left and a balance below matchCost.
     */
    private var isCanHalfTime = 0
    /**
     * A nonzero value makes every match a paid one at filterCost, even when free matches remain.
     */
    private var filterSex = 0

    /**
     * Built on first need and then reused, so the config captured at creation stays with it.
     */
    private var freeTimesDialog: GetFreeTimesDialog? = null
    /**
     * Only ever set to true, in onStop; onResume reads it to restart the preview after a stop.
     */
    private var stopped = false
    private var visibleToUser = false
    private var isVip = false
    /**
     * Diamonds taken from the VIP info; compared against matchCost or filterCost before charging.
     */
    private var balance: Long = 0
    private var matchCost = 0
    private var filterCost = 0
    /**
     * Free matches left; written by showMatchConfig, showLeftMatchCounts and
     * MatchCountChangeEvent.
     */
    private var leftMatchCounts = 0
    /**
     * Sent to every updateLocalView call, so the preview keeps the toggle state across visibility
     * and lifecycle changes.
     */
    private var beautyEnable = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_matching
    }

    /*
  0 both
  1 male
  2 female
   */
    private fun setFilterSex(sex: Int) {
        // The price view is refreshed before the label changes; a value outside 0–2 still
        // refreshes the price but leaves the label as it was.
        filterSex = sex
        refreshPriceView()
        if (filterSex == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.iv_filter).text = "Both"
        } else if (filterSex == 1) {
            requireView().findViewById<AppCompatTextView>(R.id.iv_filter).text = "Male"
        } else if (filterSex == 2) {
            requireView().findViewById<AppCompatTextView>(R.id.iv_filter).text = "Female"
        }
    }

    /**
     * Mirrors the free count into VideoMatchManager, then picks a layout. With 3 free matches and
     * filterSex 0, a non-VIP sees the free tip with 3 and no price row, and a VIP sees neither.
     * With filterSex 2, the price row shows filterCost whatever the free count is.
     */
    private fun refreshPriceView() {
        VideoMatchManager.getInstance().setFreeMatchCount(leftMatchCounts)
        if (leftMatchCounts > 0 && filterSex == 0) {
            if (isVip) {
                view?.findViewById<TextView>(R.id.tv_match_tips)?.visibility = View.GONE
                view?.findViewById<ViewGroup>(R.id.cl_every_match)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.tv_match_tips)?.visibility = View.VISIBLE
                view?.findViewById<ViewGroup>(R.id.cl_every_match)?.visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.tv_match_tips)
                ?.setText(getString(R.string.today_s_free_date, leftMatchCounts.toString()))
        } else {
            view?.findViewById<ViewGroup>(R.id.cl_every_match)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_match_tips)?.visibility = View.GONE
            if (filterSex == 0) {
                view?.findViewById<TextView>(R.id.price_match)?.text =
                    matchCost.toString()
            } else {
                view?.findViewById<TextView>(R.id.price_match)?.text =
                    filterCost.toString()
            }
        }
    }

    /**
     * Clears the manager's charge state, then records what this match will cost, and does so even
     * when it returns false. For example, with filterSex 0, no free matches, matchCost 10 and
     * balance 8, it sets hasCharged true and totalCharged 10, then returns false. With free
     * matches and no filter it records no charge and returns true whatever the balance.
     */
    private fun checkChargeable(): Boolean {
        VideoMatchManager.getInstance().setTotalCharged(0)
        VideoMatchManager.getInstance().setHasCharged(false)
        if (filterSex == 0) {
            if (leftMatchCounts <= 0) {
                VideoMatchManager.getInstance().setHasCharged(true)
                VideoMatchManager.getInstance().setTotalCharged(matchCost)
                if (balance < matchCost) {
                    return false
                }
            }
        } else {
            VideoMatchManager.getInstance().setHasCharged(true)
            VideoMatchManager.getInstance().setTotalCharged(filterCost)
            if (balance < filterCost) {
                return false
            }
        }
        return true
    }

    private fun initListeners() {
        view?.findViewById<SVGAImageView>(R.id.svga_view)?.setOnClickListener { v ->
            val response = appEnterSetting
            // Reading the var into a local first lets Kotlin smart-cast it to non-null inside the
            // handler.
            if (response != null) {
                // enterType 1 routes to the game center; any other type opens enterUrl in a web
                // page, and only when that URL is non-empty.
                if (response.enterType == 1) {
                    val postcard: Postcard = ARouter.getInstance()
                        .build("/contacts/match/game_center")
                    postcard.withString("from", 117.toString())
                    postcard.navigation(context)
                } else {
                    if (!TextUtils.isEmpty(response.enterUrl)) {
                        WebActivity.startWithTitle(
                            context,
                            response.enterUrl + "?from=117",
                            "",
                            true
                        )
                    }
                }
            }
        }
        view?.findViewById<FrameLayout>(R.id.locale_view)
            ?.setOnClickListener { v -> toStartMatch() }
        //美颜
        view?.findViewById<AppCompatImageView>(R.id.iv_beauty_enable)?.setOnClickListener { v ->
            beautyEnable = !beautyEnable
            if (beautyEnable) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_beauty_enable)
                    .setImageResource(R.mipmap.ic_beauty_close)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_beauty_enable)
                    .setImageResource(R.mipmap.ic_beauty_open)
            }
            presenter.setLocalVideoEnabled(beautyEnable)
        }
        view?.findViewById<AppCompatImageView>(R.id.iv_vip_tips)?.setOnClickListener { view ->
            VipMatchDialog(
                isVip,
                object : VipMatchDialog.MatchListener {
                    override fun onConfirm() {
                        toStartMatch()
                    }
                }).showDialog(fragmentManager)
        }
        view?.findViewById<AppCompatTextView>(R.id.iv_filter)?.setOnClickListener { v -> showFilterDialog() }
        // Opened for a result; an OK result comes back through onActivityResult and starts a
        // match.
        view?.findViewById<AppCompatImageView>(R.id.iv_history)
            ?.setOnClickListener { v ->
                ARouter.getInstance().build("/video/match/history")
                    .navigation(activity, matchRequestCode)
            }
    }

    private fun showFilterDialog() {
        // Hands the dialog a snapshot of the current state; its two callbacks feed back into
        // setFilterSex and toStartMatch.
        FilterMatchdialog(
            isVip,
            leftMatchCounts > 0,
            matchCost,
            filterCost,
            filterSex,
            { filterSex -> setFilterSex(filterSex) },
            { toStartMatch() }
        ).showDialog(fragmentManager)
    }

    private fun showFreeTimesDialog(config: MatchConfig) {
        // All four conditions must hold. For example, with isCanHalfTime 1, no free matches, the
        // page visible, balance 5 and matchCost 10, the dialog shows.
        if (isCanHalfTime == 1 && leftMatchCounts < 1 && visibleToUser && balance < matchCost) {
            if (freeTimesDialog == null) {
                freeTimesDialog =
                    GetFreeTimesDialog(config, object : GetFreeTimesDialog.Listener {
                        // A grant asks the times presenter for extra times with true; closing
                        // starts the countdown, whose end requests times with false through
                        // onCountdownEnd.
                        override fun onFreeTimesGranted() {
                            findPresenter(VideoMatchTimesPresenter::class.java)
                                .addVideoTimes(true)
                        }

                        override fun onCloseClicked() {
                            findPresenter(VideoMatchTimesPresenter::class.java)
                                .startCountdown()
                        }
                    })
            }
            freeTimesDialog?.showDialog(fragmentManager)
        }
    }

    private fun showRechargeDialog() {
        val builder: VerticalTipsDialog.TipsDialogBuilder = VerticalTipsDialog.builder()
        builder.setTitleRes(vchat.common.R.string.insufficient)
        builder.setContent(getString(R.string.you_have_insuficient_diamond_please_recharge_start))
        builder.setShowCancel(true)
        builder.setOkTextRes(vchat.common.R.string.charge)
        builder.setOkBackground(vchat.common.R.drawable.common_shape_bg_dialog_right)
        builder.setOkTextColor(Color.WHITE)
        builder.setOkTextSize(16)
        builder.setCancelText("")
        builder.setShowCloseIcon(true)
        builder.setOkListener(object : DialogBtnListener<VerticalTipsDialog> {
            override fun onClick(dialog: VerticalTipsDialog, view: View?): Boolean {
                // The OK button opens the recharge page with from=22.
                LocalH5Provider.getInstance().openRecharge(mContext, "", "?from=22")
                return false
            }
        })
        builder.setCloseListener { _, _ -> false }
        builder.build(mContext).show()
    }

    override fun initPresenters() {
        super.initPresenters()
        // Added next to the main presenter and fetched later with findPresenter.
        addPresenter(VideoMatchTimesPresenter())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(vipChangeEvent: VipChangeEvent?) {
        // Repeats the loads done in initView, so the VIP state and the match data are fetched
        // again.
        presenter.loadVipInfo()
        presenter.resetMatch()
    }

    /**
     * get vip info
     */
    override fun showVipInfo(info: VipManager.VipInfo?) {
        // The VIP flag is set only for positive remaining days, and a vipType of 1 also shows
        // VipExpireDialog.
        if (info != null && info.remainDays > 0L) {
            isVip = true
            if (info.vipType == 1) {
                VipExpireDialog(4).showDialog(fragmentManager)
            }
        }
        if (info != null) {
            balance = info.getDiamonds()
        }
        VideoMatchManager.getInstance().setLastMatchTime(balance)
    }

    /**
     * counts left of free match
     */
    override fun showLeftMatchCounts(times: Int, showDialog: Boolean) {
        // The dialog is always created and shown; showDialog is passed into it rather than used to
        // skip it.
        leftMatchCounts = times
        refreshPriceView()
        val dialog: GotExtraTimesDialog =
            GotExtraTimesDialog(times, showDialog, true) { toStartMatch() }
        dialog.showDialog(fragmentManager)
    }

    override fun onCountdownEnd() {
        findPresenter(VideoMatchTimesPresenter::class.java).addVideoTimes(false)
    }

    /**
     * 获取到价格显示
     *
     * @param config 配置
     */
    override fun showMatchConfig(config: MatchConfig?) {
        // With a null config the previous costs and counts stay, but the view is still refreshed.
        if (config != null) {
            matchCost = config.matchCost
            filterCost = config.filterCose
            leftMatchCounts = config.leftMatchCounts
            isCanHalfTime = config.isCanHalTime
            showFreeTimesDialog(config)
        }
        refreshPriceView()
    }

    /**
     * Request code shared by the history launch and onActivityResult.
     */
    private val matchRequestCode = 100
    override fun createPresenter(): VideoMatchPresenter {
        return VideoMatchPresenter()
    }

    override fun initView(view: View?) {
        // Uses the fragment's own view rather than the parameter; the animation loops with no end.
        this.view?.findViewById<LottieAnimationView>(R.id.animation_view)
            ?.setAnimation("video_match.json")
        this.view?.findViewById<LottieAnimationView>(R.id.animation_view)?.repeatCount =
            ValueAnimator.INFINITE
        this.view?.findViewById<LottieAnimationView>(R.id.animation_view)?.playAnimation()
        initListeners()
        // Registered here and unregistered in onDestroy, so subscriber methods run only between
        // the two.
        EventBus.getDefault().register(this)
        // The results come back through showVipInfo, showMatchConfig or showLeftMatchCounts, and
        // showAppEnterSetting.
        presenter.run {
            loadVipInfo()
            resetMatch()
            fetchAppEnterSetting("video_match")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == matchRequestCode && resultCode == Activity.RESULT_OK) {
            // start match
            toStartMatch()
        }
    }

    override fun onBindLocaleView(view: View?) {
        // Clears the container first so that only the newest preview view stays attached.
        requireView().findViewById<FrameLayout>(R.id.locale_view).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.locale_view).addView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Uses a safe call here, unlike onPause and onResume.
        findPresenter(VideoMatchTimesPresenter::class.java)?.stopCountdown()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ToRechargeEvent) {
        showRechargeDialog()
    }

    override fun onPause() {
        // The countdown is cancelled on pause and may restart in onResume.
        super.onPause()
        //stop countdown
        findPresenter(VideoMatchTimesPresenter::class.java).cancelCountdown()
    }

    override fun onResume() {
        super.onResume()
        // The preview restarts only when the fragment was stopped before and is now the visible
        // page.
        if (stopped && visibleToUser) {
            presenter.updateLocalView(true, true, beautyEnable)
        }
        // For example, isCanHalfTime 1, no free matches, balance 5 and matchCost 10 restart the
        // countdown.
        if (isCanHalfTime == 1 && leftMatchCounts == 0 && balance < matchCost) {
            findPresenter(VideoMatchTimesPresenter::class.java).startCountdown()
        }
    }

    override fun onStop() {
        super.onStop()
        stopped = true
        //停止预览
        presenter?.updateLocalView(false, false, beautyEnable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMatchCount(event: MatchCountChangeEvent) {
        // Only users who are neither VIP nor MCN take their free count from the event.
        if (UserManager.getInstance().userInfo.is_vip <= 0 && !UserManager.getInstance().userInfo.isMcnUser) {
            leftMatchCounts = event.count
            refreshPriceView()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        visibleToUser = isVisibleToUser
        LogUtil.debug("dana_match", "setUserVisibleHint isVisibleToUser:$isVisibleToUser")
        // Hiding the page stops the preview, dismisses the free-times dialog and detaches the
        // preview view.
        if (!isVisibleToUser) {
            view?.findViewById<FrameLayout>(R.id.locale_view)?.visibility = View.GONE
            presenter?.updateLocalView(false, false, beautyEnable)
            freeTimesDialog?.dismiss()
            view?.findViewById<FrameLayout>(R.id.locale_view)?.removeAllViews()
        } else {
            view?.findViewById<FrameLayout>(R.id.locale_view)?.visibility = View.VISIBLE
            //弹窗
            if (VideoMatchManager.getInstance().getMatchConfig() != null) {
                showFreeTimesDialog(VideoMatchManager.getInstance().getMatchConfig())
            }
            refreshPriceView()
            // The preview starts only after the permissions are granted; a denial is ignored.
            val helper = PermissionHelper(activity)
            helper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener {
                override fun onSuccess(permissionType: String?) {
                    presenter?.updateLocalView(true, false, beautyEnable)
                }
            })
            helper.setDeniedListener { _, _, _ -> }
            helper.request(
                "android.permission-group.CAMERA",
                "android.permission-group.MICROPHONE",
                "android.permission-group.STORAGE"
            )
        }
    }

    /**
     * The charge check runs inside the grant callback, so the manager's charge state is written
     * only after the permissions are granted.
     */
    fun toStartMatch() {
        val helper = PermissionHelper(activity)
        helper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener {
            override fun onSuccess(permissionType: String?) {
                LogUtil.debug("dana_match", filterSex.toString() + "")
                if (checkChargeable()) {
                    val postcard: Postcard = ARouter.getInstance()
                        .build("/video/match/waiting")
                    // The waiting screen gets the filter so it can match by sex.
                    postcard.withInt("filterSex", filterSex)
                    postcard.navigation(context)
                } else {
                    //如果余额不足 充值
                    showRechargeDialog()
                }
            }
        })
        helper.setDeniedListener { _, _, _ -> }
        helper.request(
            "android.permission-group.CAMERA",
            "android.permission-group.MICROPHONE",
            "android.permission-group.STORAGE"
        )
    }

    /**
     * Stores the response for the entry click and loads its icon, or null when there is no
     * response.
     */
    override fun showAppEnterSetting(response: AppEnterSettingResponse?) {
        this.appEnterSetting = response
        SVGALoader.load(
            view?.findViewById<SVGAImageView>(R.id.svga_view),
            if (response == null) null else response.enterIcon
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GetVideoMatchChanceEvent) {
        // A new match chance reloads the match data through the presenter.
        presenter.resetMatch()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoCallEndEvent) {
        LogUtil.debug("dana_match", "call_end " + leftMatchCounts)
        // A null config from VideoMatchManager keeps the previous half-price flag.
        val config: MatchConfig? = VideoMatchManager.getInstance().getMatchConfig()
        // Picks up the latest half-price flag from the manager's config.
        if (config != null) {
            isCanHalfTime = config.isCanHalTime
        }
        val info: UserInfo = UserManager.getInstance().userInfo
        // MCN users always see the end dialog. Others see the free-times offer when at most 1 free
        // match is left, the half-price flag is 1 and the balance is below the cost (e.g. left 1,
        // balance 5, cost 10). Everyone else sees the VIP guide, whose confirm starts the next
        // match.
        if (info.isMcnUser) {
            McnMatchEndDialog(event.getMatchInfo(), event.isEnded()).showDialog(fragmentManager)
        } else if (config != null && leftMatchCounts <= 1 && isCanHalfTime == 1 && balance < matchCost) {
            //领取免费次数
            showFreeTimesDialog(config)
        } else {
            VipGuideDialog(
                event.getMatchInfo(),
                object : VipGuideDialog.Listener {
                    override fun onConfirm() {
                        toStartMatch()
                    }
                }).showDialog(fragmentManager)
        }
    }

    /**
     * Countdown ticks are not shown anywhere.
     */
    override fun updateCountdown(millis: Long) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
