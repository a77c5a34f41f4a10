/*
 * Shows a match screen whose presenter switches it between waiting, looking, countdown, running
 * and VIP-locked modes by calling the view methods here. The fragment sends clicks, permission
 * results, visibility changes and lifecycle steps back to that presenter, and hands direct video
 * calls to a second CallPresenter. The view methods also drive a muted preview video, a waiting
 * dialog with progress, matched and unmatched result dialogs, and a pay dialog. EventBus is
 * registered in onViewCreated and unregistered in onDestroyView, so VipChange only receives events
 * while the view exists.
 */
package vchat.video.induce

import android.Manifest
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager

import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.StatusBarUtil

import kotlinx.android.synthetic.main.fragment_inducematch.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.agora.LocalPreviewManager
import vchat.common.analytics.Analytics
import vchat.common.call.CallPresenter
import vchat.common.entity.InduceCallUser
import vchat.common.entity.InduceMatch
import vchat.common.entity.ProductInfo
import vchat.common.helper.PermissionHelper
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.VipChangeEvent
import vchat.common.mvp.ForegroundFragment
import vchat.common.widget.QttVideoView
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R

/**
 * Tag shared by every LogUtil call in this fragment.
 */
private const val INDUCE_TAG = "alex_induce"

/**
 * createPresenter supplies the main presenter, and initPresenters adds a CallPresenter next to it
 * so that startCall can find it by class.
 */
class InduceMatchFragment : ForegroundFragment<InduceMatchContract.Presenter>(), InduceMatchContract.View {
    /**
     * These fields hold the most recently shown dialogs and stay null until their first show. A
     * safe call on a null field does nothing, so dismissing before showing is harmless.
     */
    private var waitingDialog : InduceCallWaitingDialog? = null
    private var matchedResultDialog : InduceCallResultDialog? = null
    private var unmatchedResultDialog: InduceCallResultDialog? = null
    /**
     * A lambda is used so the check runs again on every call. requireActivity throws if the
     * fragment is not attached.
     */
    private val permissionCheck: () -> Boolean = {
        PermissionHelper(requireActivity()).hasPermissions(Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA, Manifest.permission_group.MICROPHONE)
    }

    override fun initPresenters() {
        super.initPresenters()
        addPresenter(CallPresenter())
    }

    override fun getLayoutId(): Int = R.layout.fragment_inducematch

    override fun createPresenter(): InduceMatchContract.Presenter = InduceMatchPresenter()

    /**
     * Views are reached through synthetic layout properties, so there is nothing to set up here.
     */
    override fun initView(v: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top padding is the status bar height and bottom padding is 56dp. Every mode except
        // running sets these same values again.
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        start_match_btn.setOnClickListener {
            Analytics.getInstance().logEvent("801")
            checkPermissionsAndStart()
        }
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        video_call_btn.setOnClickListener {
            // The visibility of become_vip_btn acts as the lock. showRunning sets it to GONE and
            // showBecomeVipMode sets it to VISIBLE. While it is GONE, a click requests a call;
            // while it is visible, a click opens the VIP center.
            if (become_vip_btn.visibility == View.GONE) {
                Analytics.getInstance().logEvent("802")
                presenter.requestCall()
            } else {
                LocalH5Provider.getInstance().openVipCenter(mContext, "Vip Center", "?from=57&right=5")
            }
        }
        // Same lock rule as video_call_btn, applied to taps on the video area.
        video_view_container.setOnClickListener {
            if (become_vip_btn.visibility == View.GONE) {
                Analytics.getInstance().logEvent("803")
                presenter.requestCall()
            } else {
                LocalH5Provider.getInstance().openVipCenter(mContext, "Vip Center", "?from=57&right=5")
            }
        }
        runing_close.setOnClickListener {
            Analytics.getInstance().logEvent("806")
            val builder = TipsDialog.builder()
            builder.setTitle(getString(R.string.are_you_sure_to_exit_match_now))
            // exitMatch runs only from the OK button. Cancel does nothing else.
            builder.setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    presenter.exitMatch()
                    return false
                }
            })
            builder.setCancelListener { _, _ -> false }
            builder.build(context).show()
        }
        // post runs this after the current main-thread work, so onViewReady comes after all the
        // listeners above are set.
        induce_root.post {
            presenter.onViewReady()
        }
    }

    /**
     * Each mode hides the other groups before showing its own. Several helpers write
     * girls_heads_animation, so the last call decides it: here showWaiting(true) makes it visible,
     * while in looking mode the final showRunning(false) leaves it GONE.
     */
    override fun showStaticMode() {
        LogUtil.info(INDUCE_TAG, "onStaticMode")
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        showLooking(false)
        showCountdown(false)
        showRunning(false)
        showWaiting(true)
        hiyoo_logo.visibility = View.GONE
    }

    override fun showLookingMode() {
        LogUtil.info(INDUCE_TAG, "onLookingMode")
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        showCountdown(false)
        showWaiting(false)
        showLooking(true)
        // The presenter stops this through stopLookingAnimation.
        looking_animation.playAnimation()
        showRunning(false)
        hiyoo_logo.visibility = View.GONE
    }

    override fun stopLookingAnimation() {
        looking_animation.cancelAnimation()
    }

    override fun showCountDownMode() {
        LogUtil.info(INDUCE_TAG, "onCountDownMode")
        Analytics.getInstance().logEvent("809")
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        showWaiting(false)
        showLooking(false)
        showRunning(false)
        showCountdown(true)
        hiyoo_logo.visibility = View.GONE
    }

    override fun setCountdownTime(time: String) {
        countdown_time.text = time
    }

    override fun showRunningMode(data: InduceMatch) {
        LogUtil.info(INDUCE_TAG, "onRunningMode")
        running_inno_parant.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        // The root padding is cleared, and the same insets go on running_inno_parant instead.
        induce_root.setPadding(0, 0, 0, 0)
        showWaiting(false)
        showLooking(false)
        showCountdown(false)
        showRunning(true)
        user_name.text = data.nickname
        user_sign.text = data.profile
        // For example, age 22 and nationName "X" give "22 · X".
        user_attr.text = "${data.age} · ${data.nationName}"
        (user_avatar as FaceImageView).setBlurMode(0)
        (user_avatar as FaceImageView).loadImage(data.userAvatar)
        hiyoo_logo.visibility = View.VISIBLE
    }

    /**
     * No group visibility changes here, so this layers a lock over the running layout. Blur mode 1
     * replaces the 0 that running mode set, and showing become_vip_btn turns both click listeners
     * toward the VIP center.
     */
    override fun showBecomeVipMode(data: InduceMatch) {
        LogUtil.info(INDUCE_TAG, "onBecomeVipMode")
        Analytics.getInstance().logEvent("807")
        video_lock.visibility = View.VISIBLE
        connection_layout.visibility = View.GONE
        (user_avatar as FaceImageView).setBlurMode(1)
        (user_avatar as FaceImageView).loadImage(data.userAvatar)
        (become_vip_btn as AppCompatButton).visibility = View.VISIBLE
        hiyoo_logo.visibility = View.GONE
        video_view.showCover(data.userAvatar)
        // Each call replaces the previous listener.
        become_vip_btn.setOnClickListener { view ->
            Analytics.getInstance().logEvent("808")
            LocalH5Provider.getInstance().openVipCenter(mContext, "Vip Center", "?from=57&right=5")
        }
    }

    /**
     * The countdown heads animation is made visible whatever the value of show.
     */
    private fun showCountdown(show: Boolean) {
        countdown_used_up.visibility = if (show) View.VISIBLE else View.GONE
        countdown_time.visibility = if (show) View.VISIBLE else View.GONE
        countdown_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = View.VISIBLE
    }


    private fun showWaiting(show: Boolean) {
        waiting_girls_num.visibility = if (show) View.VISIBLE else View.GONE
        girls_waiting_text.visibility = if (show) View.VISIBLE else View.GONE
        start_match_btn.visibility = if (show) View.VISIBLE else View.GONE
        find_girl_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showLooking(show: Boolean) {
        looking_title.visibility = if (show) View.VISIBLE else View.GONE
        looking_animation.visibility = if (show) View.VISIBLE else View.GONE
        looking_girls_num.visibility = if (show) View.VISIBLE else View.GONE
        looking_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = View.GONE
    }

    /**
     * become_vip_btn and video_lock are hidden whether show is true or false. Any entry into
     * running mode therefore clears the VIP lock until showBecomeVipMode sets it again.
     */
    private fun showRunning(show: Boolean) {
        running_group.visibility = if (show) View.VISIBLE else View.GONE
        become_vip_btn.visibility = View.GONE
        girls_heads_animation.visibility = View.GONE
        video_lock.visibility = View.GONE
    }

    override fun showLocalPreview() {
        LocalPreviewManager.instance.attach(local_preview_view)
    }

    override fun clearLocalPreview() {
        local_preview_view.removeAllViews()
    }

    override fun setWaitingGirlsNum(num: Int) {
        waiting_girls_num.text = "$num"
    }

    override fun setLookingGirlsNum(num: Int) {
        looking_girls_num.text = "$num"

    }

    /**
     * Exceptions from stopPlay are swallowed, so the presenter can call this in any player state.
     */
    override fun stopVideo() {
        try {
            video_view.stopPlay()
        } catch (e: Exception) {
        }
    }

    /**
     * The avatar cover is shown over a placeholder colour, then any earlier playback is stopped
     * and the new URL is played muted. The listener below ends the connecting phase exactly once,
     * because of the isConnecting guard.
     */
    override fun showConnectedVideo(data: InduceMatch) {
        video_lock.visibility = View.GONE
        connection_layout.visibility = View.VISIBLE
        video_view.mVideoCover.visibility = View.VISIBLE
        video_view.mVideoCover.apply {
            setPlaceholder(ColorDrawable(0xaa582dbc.toInt()))
            setScaleType(ImageView.ScaleType.CENTER_CROP)
            loadImage(data.userAvatar)
        }
        video_view.stopPlay()
        // Mute is set before playback and again in onPrepared.
        video_view.setMute(true)
        video_view.setVideoUrl(data.videoUrl)
        video_view.startPlay(true)
        video_view.setVideoPlayerListener(object :
            QttVideoView.IVideoPlayer {
            override fun onPrepared() {
                video_view.setMute(true)
            }

            override fun onBufferStart() {
            }

            override fun onError(code: Int) {
                LogUtil.info(INDUCE_TAG, "onFirstFrameShow")
                // An error takes the same steps as onFirstFrameShow: it hides the lock and the
                // cover and reports the connection to the presenter.
                if (presenter.isConnecting()) {
                    video_lock.visibility = View.GONE
                    connection_layout.visibility = View.GONE
                    video_view.hideCover()
                    presenter.onVideoConnected()
                }
            }

            override fun onComplete() {
            }

            override fun onFirstFrameShow() {
                LogUtil.info(INDUCE_TAG, "onFirstFrameShow")
                if (presenter.isConnecting()) {
                    video_lock.visibility = View.GONE
                    connection_layout.visibility = View.GONE
                    video_view.hideCover()
                    presenter.onVideoConnected()
                }
            }

            override fun onBufferEnd() {
            }
        })
    }

    /**
     * Both dismiss methods do nothing if their dialog was never shown.
     */
    override fun dismissMatchedResult() {
        matchedResultDialog?.dismiss()
    }
    override fun dismissUnmatchedResult() {
        unmatchedResultDialog?.dismiss()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The player is released together with the view, since the synthetic references belong to
        // this view.
        video_view.release()
    }

    /**
     * progress is used directly as the width in pixels, with no clamping. For example, 120 gives a
     * 120px bar.
     */
    override fun setProgressBarWidth(progress: Long) {
        val progressBar = progress_bar
        val lp = progressBar.layoutParams
        lp.width = progress.toInt()
        progressBar.layoutParams = lp
    }

    /**
     * After the system prompt, the check runs again as not user-invoked. A permission that is
     * still missing then opens the settings dialog instead of asking again, so the prompt cannot
     * loop.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermissionsAndStart(false)
    }

    /**
     * Granted means startMatch. Missing on API 23+ from a click means a system request with code
     * 0, which onRequestPermissionsResult does not inspect. Otherwise the settings dialog is
     * shown.
     */
    private fun checkPermissionsAndStart(isUserInvoke: Boolean = true) {
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isUserInvoke) {
                ActivityCompat.requestPermissions(activity as Activity, arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), 0)
            } else {
                showPermissionDialog()
            }
        } else {
            presenter.startMatch()
        }
    }

    /**
     * The presenter may not exist yet when this is called, hence the safe calls. Hiding the
     * fragment cancels any pending call before onInvisible runs.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.info(INDUCE_TAG, "isVisibleToUser:$isVisibleToUser")
        if (!isVisibleToUser) {
            presenter?.cancelCall()
            presenter?.onInvisible()
        } else if (isVisibleToUser) {
            presenter?.onVisible()
        }
    }

    /**
     * The foreground flag is set here and cleared in onStop. Match info is refreshed on every
     * start.
     */
    override fun onStart() {
        super.onStart()
        LogUtil.info(INDUCE_TAG, "onStart")
        presenter?.setForeground(true)
        presenter?.refreshMatchInfo()
    }

    override fun onStop() {
        super.onStop()
        LogUtil.info(INDUCE_TAG, "onStop")
        presenter?.setForeground(false)
    }

    /**
     * OK opens the app settings through PermissionHelper, and cancel only closes the dialog.
     */
    private fun showPermissionDialog() {
        val helper = PermissionHelper(activity)
        val builder = TipsDialog.builder()
        builder.setTitleRes(R.string.common_permission_request_title)
        builder.setContent(helper.getPermissionTip(Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA, Manifest.permission_group.MICROPHONE))
        builder.setOkTextRes(R.string.common_confirm)
        builder.setShowCancel(true)
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                helper.openSettings(requireContext())
                return false
            }
        })
        builder.setCancelListener { _, _ -> false }
        val dialog = builder.build(context)
        dialog.show()
    }

    /**
     * Uses the CallPresenter added in initPresenters, looked up by its class.
     */
    override fun startCall(user: InduceCallUser) {
        findPresenter(CallPresenter::class.java).callVideoDirect(user)
    }

    /**
     * This only reaches the latest waiting dialog, and does nothing before one has been shown.
     */
    override fun setWaitingProgress(progress: Float) {
        waitingDialog?.setProgress(progress)
    }

    override fun showWaitingDialog(data: InduceMatch) {
        waitingDialog = InduceCallWaitingDialog.show(childFragmentManager, data.userAvatar)
    }

    /**
     * The waiting dialog is closed before either result dialog opens.
     */
    override fun showMatchedResult(data: InduceMatch) {
        waitingDialog?.dismiss()
        matchedResultDialog = InduceCallResultDialog.show(childFragmentManager, true, data.nickname)
    }

    override fun showUnmatchedResult(data: InduceMatch) {
        waitingDialog?.dismiss()
        unmatchedResultDialog = InduceCallResultDialog.show(childFragmentManager, false, data.nickname)
    }

    /**
     * The top view is inflated without a parent. Its cost line formats diamondNum into
     * R.string.video_call_needs, and its price fields come from productInfo.
     */
    override fun showPayDialog(productInfo: ProductInfo, diamondNum: Long) {
        val fm: FragmentManager? = childFragmentManager
        val topView = layoutInflater.inflate(R.layout.view_induce_call_pay_topview, null)
        topView.findViewById<AppCompatTextView>(R.id.video_call_cost).text = String.format(
            getString(R.string.video_call_needs), diamondNum)
        topView.findViewById<AppCompatTextView>(R.id.num_diamond).text =
            productInfo.diamond.toString()
        topView.findViewById<AppCompatTextView>(R.id.real_price).text =
            getString(R.string.real_price_text, productInfo.real_price.toString())
        val dialog = RoomPayListDialog(productInfo, "56", topView)
        dialog.setCallBack(object : RoomPayListDialog.CallBack {
            // Cancelling payment drops the pending call and resumes matching.
            override fun onCancel() {
                presenter.cancelCall()
                presenter.resumeMatch()
            }
        })
        dialog.showDialog(fm)
    }

    /**
     * EventBus delivers on the main thread, so view updates are allowed here. VIP info is updated
     * for every event. A VIP recharge takes precedence over a diamond recharge, and only a diamond
     * recharge also refreshes match info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(event: VipChangeEvent) {
        presenter?.updateVipInfo(event.info)
        if (event.isVipRecharged()) {
            LogUtil.debug(INDUCE_TAG, "充VIP了")
            presenter.onVipRecharged()
        } else if (event.isDiamondRecharged()) {
            LogUtil.debug(INDUCE_TAG, "充钻石了")
            presenter.onDiamondRecharged()
            presenter.refreshMatchInfo()
        }
    }
}
