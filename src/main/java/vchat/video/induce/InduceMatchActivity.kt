/*
 * Renders a video-match screen whose flow is driven by an InduceMatchContract.Presenter. The
 * presenter calls the mode methods here to switch between groups of views, push counts, progress
 * and countdown text, and open or close the waiting, result and pay dialogs. User actions go the
 * other way: the start, call, video and close controls call back into the presenter, while a
 * separate CallPresenter places the actual video call. onCreate wires the listeners, registers
 * with EventBus and posts onViewReady; onStart and onStop report foreground state; onDestroy
 * releases the presenter, the EventBus registration and the player.
 */
package vchat.video.induce

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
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
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.QttVideoView
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R

@Route(path = "/video/match/new")
class InduceMatchActivity : ForegroundActivity<InduceMatchContract.Presenter>(), InduceMatchContract.View {

    /**
     * Set by showWaitingDialog so setWaitingProgress can update it and either result method can
     * dismiss it; null until the first showWaitingDialog call, and the safe calls make those
     * methods do nothing before then.
     */
    private var waitingDialog: InduceCallWaitingDialog? = null

    /**
     * Set by showMatchedResult and closed through dismissMatchedResult; each new show replaces the
     * reference, so only the latest matched dialog can be dismissed this way.
     */
    private var matchedResultDialog: InduceCallResultDialog? = null

    private var unmatchedResultDialog: InduceCallResultDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_inducematch

    // 权限检查暂未严格处理，直接视为已授权
    private val permissionCheck: () -> Boolean = { true }

    /**
     * Builds a header view showing the call cost and the product's diamond count and real price,
     * and passes it to RoomPayListDialog. Cancelling the dialog cancels the pending call first and
     * then resumes matching, in that order.
     */
    override fun showPayDialog(productInfo: ProductInfo, callCost: Long) {

        // Inflated with a null parent, so the XML root's layout params are not applied until the
        // dialog attaches the view.
        val topview = layoutInflater.inflate(R.layout.view_induce_call_pay_topview, null)
        topview.findViewById<AppCompatTextView>(R.id.video_call_cost).text =
                String.format(getString(R.string.video_call_needs), callCost)
        topview.findViewById<AppCompatTextView>(R.id.num_diamond).text = productInfo.diamond.toString()
        topview.findViewById<AppCompatTextView>(R.id.real_price).text = getString(R.string.real_price_text, productInfo.real_price.toString())
        val dialog = RoomPayListDialog(productInfo, "56", topview)
        dialog.setCallBack(object : RoomPayListDialog.CallBack {
            override fun onCancel() {
                presenter.cancelCall()
                presenter.resumeMatch()
            }
        })
        dialog.showDialog(supportFragmentManager)
    }

    override fun startCall(user: InduceCallUser) {
        findPresenter(CallPresenter::class.java).callVideoDirect(user)
    }

    /**
     * Idle layout with the start button: the root gets status-bar padding on top and 56dp,
     * converted by DensityUtil.dip2px, at the bottom. Then the other three groups are hidden.
     */
    override fun showStaticMode() {
        LogUtil.info("dev_induce", "onStaticMode")
        // 顶部留出空间放置标题
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, DensityUtil.dip2px(this, 56f))

        showLookingViews(false)
        showCountdownViews(false)
        showRunningViews(false)
        // Every group helper writes induce_toolbar and girls_heads_animation, so the helper called
        // last decides them; here the waiting helper leaves both visible.
        showWaitingViews(true)

        hiyoo_logo.visibility = View.GONE
    }

    /**
     * Sets the toolbar visible whatever show is, and toggles the heads animation together with the
     * waiting texts and start button.
     */
    private fun showWaitingViews(show: Boolean) {
        induce_toolbar.visibility = View.VISIBLE
        waiting_girls_num.visibility = if (show) View.VISIBLE else View.GONE
        girls_waiting_text.visibility = if (show) View.VISIBLE else View.GONE
        start_match_btn.visibility = if (show) View.VISIBLE else View.GONE
        find_girl_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setWaitingProgress(progress: Float) {
        waitingDialog?.setProgress(progress)
    }

    override fun showLookingMode() {
        LogUtil.info("dev_induce", "onLookingMode")
        // 顶部留出空间放置标题
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, DensityUtil.dip2px(this, 56f))

        showCountdownViews(false)
        showWaitingViews(false)
        showLookingViews(true)
        looking_animation.playAnimation()
        // Running helper runs last here, so the toolbar and heads animation end up hidden while
        // the looking group stays visible.
        showRunningViews(false)

        hiyoo_logo.visibility = View.GONE
    }

    /**
     * Hides the toolbar and the heads animation whatever show is; only the looking texts and
     * animation follow show.
     */
    private fun showLookingViews(show: Boolean) {
        induce_toolbar.visibility = View.GONE
        looking_title.visibility = if (show) View.VISIBLE else View.GONE
        looking_animation.visibility = if (show) View.VISIBLE else View.GONE
        looking_girls_num.visibility = if (show) View.VISIBLE else View.GONE
        looking_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = View.GONE
    }

    override fun setLookingGirlsNum(count: Int) {
        looking_girls_num.text = count.toString()
    }

    /**
     * Only cancels the Lottie-style animation; the looking views stay visible until another mode
     * method hides them.
     */
    override fun stopLookingAnimation() {
        looking_animation.cancelAnimation()
    }

    override fun showCountDownMode() {
        LogUtil.info("dev_induce", "onCountDownMode")
        Analytics.getInstance().logEvent("809")
        // 顶部留出空间放置标题
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, DensityUtil.dip2px(this, 56f))

        showWaitingViews(false)
        showLookingViews(false)
        showRunningViews(false)
        // Countdown helper runs last, so the toolbar and heads animation stay visible in this
        // mode.
        showCountdownViews(true)

        hiyoo_logo.visibility = View.GONE
    }

    /**
     * Unlike the other helpers, always shows both the toolbar and the heads animation, even when
     * show is false.
     */
    private fun showCountdownViews(show: Boolean) {
        induce_toolbar.visibility = View.VISIBLE
        countdown_used_up.visibility = if (show) View.VISIBLE else View.GONE
        countdown_time.visibility = if (show) View.VISIBLE else View.GONE
        countdown_tip.visibility = if (show) View.VISIBLE else View.GONE
        girls_heads_animation.visibility = View.VISIBLE
    }

    override fun setCountdownTime(time: String) {
        countdown_time.text = time
    }

    /**
     * Closes the waiting dialog first so the result dialog takes its place; the true flag selects
     * the matched variant.
     */
    override fun showMatchedResult(data: InduceMatch) {
        waitingDialog?.dismiss()
        matchedResultDialog = InduceCallResultDialog.show(supportFragmentManager, true, data.nickname)
    }

    override fun dismissMatchedResult() {
        matchedResultDialog?.dismiss()
    }

    /**
     * Locks the matched user's video behind VIP: the lock and VIP button become visible, the
     * avatar is loaded with blur mode 1, and the video view shows the avatar as its cover. Because
     * become_vip_btn is now visible, the call button and video taps open the VIP center instead of
     * requesting a call.
     */
    override fun showBecomeVipMode(data: InduceMatch) {
        LogUtil.info("dev_induce", "onBecomeVipMode")

        Analytics.getInstance().logEvent("807")

        video_lock.visibility = View.VISIBLE

        // 解锁view
        connection_layout.visibility = View.GONE
        user_avatar.setBlurMode(1)
        user_avatar.loadImage(data.userAvatar)
        become_vip_btn.visibility = View.VISIBLE
        hiyoo_logo.visibility = View.GONE

        video_view.showCover(data.userAvatar)

        // Assigning the listener replaces any earlier one, so entering this mode again does not
        // stack handlers.
        become_vip_btn.setOnClickListener {
            Analytics.getInstance().logEvent("808")
            LocalH5Provider.getInstance().openVipCenter(this, "Vip Center", "?from=57&right=5")
        }
    }

    /**
     * Shows a connecting overlay over a muted preview of data.videoUrl: the cover gets a
     * translucent placeholder color and the avatar, and the player is released and restarted with
     * the new URL. The overlay is removed and onVideoConnected called only while
     * presenter.isConnecting() is still true, so a callback arriving after the presenter has left
     * that state changes nothing.
     */
    override fun showConnectedVideo(data: InduceMatch) {
        video_lock.visibility = View.GONE
        connection_layout.visibility = View.VISIBLE
        video_view.mVideoCover.run {
            visibility = View.VISIBLE
        }

        video_view.mVideoCover.run {
            setPlaceholder(ColorDrawable(0xAA582DBC.toInt()))
            setScaleType(ImageView.ScaleType.CENTER_CROP)
            loadImage(data.userAvatar)
        }
        // Releasing first drops any previous playback before the new URL is set.
        video_view.release()
        video_view.setMute(true)
        video_view.setVideoUrl(data.videoUrl)
        video_view.startPlay(true)
        video_view.setVideoPlayerListener(object : QttVideoView.IVideoPlayer {
            override fun onFirstFrameShow() {
                LogUtil.info("dev_induce", "onFirstFrameShow")
                if (presenter.isConnecting()) {
                    video_lock.visibility = View.GONE
                    connection_layout.visibility = View.GONE
                    video_view.hideCover()
                    presenter.onVideoConnected()
                }
            }


            // A playback error ends the connecting state the same way a first frame does, so the
            // screen does not stay on the connecting overlay.
            override fun onError(code: Int) {
                LogUtil.info("dev_induce", "onFirstFrameShow")
                if (presenter.isConnecting()) {
                    video_lock.visibility = View.GONE
                    connection_layout.visibility = View.GONE
                    video_view.hideCover()
                    presenter.onVideoConnected()
                }
            }

            override fun onComplete() {
            }

            override fun onBufferStart() {
            }

            // Mute is applied again once the player is prepared, in addition to the call before
            // startPlay.
            override fun onPrepared() {
                video_view.setMute(true)
            }

            override fun onBufferEnd() {
            }
        })
    }

    override fun showUnmatchedResult(data: InduceMatch) {
        waitingDialog?.dismiss()
        // This dialog is kept in its own field, apart from matchedResultDialog, so dismissCallResult
        // closes only the call result.
        unmatchedResultDialog = InduceCallResultDialog.show(supportFragmentManager, false, data.nickname)
    }

    override fun dismissUnmatchedResult() {
        unmatchedResultDialog?.dismiss()
    }

    /**
     * Stores the returned dialog for setWaitingProgress and the result methods; a later call
     * overwrites the reference.
     */
    override fun showWaitingDialog(data: InduceMatch) {
        waitingDialog = InduceCallWaitingDialog.show(supportFragmentManager, data.userAvatar)
    }

    /**
     * Attaches the shared LocalPreviewManager instance to local_preview_view; clearLocalPreview
     * undoes this by removing every child view of that container.
     */
    override fun showLocalPreview() {
        val localPreviewManager = LocalPreviewManager.instance
        localPreviewManager.attach(local_preview_view)
    }

    override fun clearLocalPreview() {
        local_preview_view.removeAllViews()
    }

    /**
     * Any exception from release is swallowed, so the presenter can call this in whatever state
     * the player is in.
     */
    override fun stopVideo() {
        try {
            video_view.release()
        } catch (ignore: Exception) {
        }
    }

    /**
     * Moves the status-bar padding from induce_root to running_inno_parant, so the running layout
     * has no 56dp bottom inset. Blur mode 0 is set before loading, so an avatar blurred earlier by
     * showBecomeVipMode is reloaded with that mode.
     */
    override fun showRunningMode(data: InduceMatch) {
        LogUtil.info("dev_induce", "onRunningMode")
        // 运行界面顶部留出状态栏高度
        running_inno_parant.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        induce_root.setPadding(0, 0, 0, 0)

        showWaitingViews(false)
        showLookingViews(false)
        showCountdownViews(false)
        showRunningViews(true)

        user_name.text = data.nickname
        user_sign.text = data.profile
        // Age, a middle dot and the nation name, e.g. age 22 and nation Brazil gives "22 ·
        // Brazil".
        user_attr.text = "${data.age} · ${data.nationName}"
        user_avatar.setBlurMode(0)
        user_avatar.loadImage(data.userAvatar)

        hiyoo_logo.visibility = View.VISIBLE
    }

    /**
     * Only running_group follows show; the toolbar, VIP button, heads animation and video lock are
     * hidden whatever show is. Because every mode method calls this helper, any mode switch clears
     * become_vip_btn, which the click handlers read as the VIP lock.
     */
    private fun showRunningViews(show: Boolean) {
        induce_toolbar.visibility = View.GONE
        running_group.visibility = if (show) View.VISIBLE else View.GONE
        become_vip_btn.visibility = View.GONE
        girls_heads_animation.visibility = View.GONE
        video_lock.visibility = View.GONE
    }

    override fun createPresenter(): InduceMatchContract.Presenter = InduceMatchPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 顶部留出空间放置标题
        induce_root.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        setScreenMode(1)

        induce_toolbar.setLeftImage(R.mipmap.ic_back_white)
        induce_toolbar.setLeftTitleText(getString(R.string.video_match))
        induce_toolbar.leftTitle.paint.isFakeBoldText = true
        induce_toolbar.setBackClickListener(View.OnClickListener {
            finish()
        })
        induce_toolbar.leftTitle.setTextColor(Color.WHITE)

        // Goes through checkPermissions with request=true: a passing check starts the match,
        // otherwise on Android M and later the system request is made and its result returns
        // through onRequestPermissionsResult.
        start_match_btn.setOnClickListener {
            Analytics.getInstance().logEvent("801")
            checkPermissions(true)
        }
        // Pairs with unregister in onDestroy; VipChange only receives events between the two.
        EventBus.getDefault().register(this)

        // become_vip_btn visibility acts as the lock flag: GONE means the call is allowed, any
        // other visibility sends the user to the VIP center.
        video_call_btn.setOnClickListener {
            if (become_vip_btn.visibility == View.GONE) {
                //点电话
                Analytics.getInstance().logEvent("802")
                presenter.requestCall()
            } else {
                LocalH5Provider.getInstance().openVipCenter(this, "Vip Center", "?from=57&right=5")
            }
        }

        // Same rule as the call button, with its own analytics event.
        video_view_container.setOnClickListener {
            if (become_vip_btn.visibility == View.GONE) {
                //点视频
                Analytics.getInstance().logEvent("803")
                presenter.requestCall()
            } else {
                LocalH5Provider.getInstance().openVipCenter(this, "Vip Center", "?from=57&right=5")
            }
        }
        // Asks for confirmation first; only the OK listener calls presenter.exitMatch.
        runing_close.setOnClickListener {
            Analytics.getInstance().logEvent("806")
            val dialog = TipsDialog.builder()
                    .setTitle(getString(R.string.are_you_sure_to_exit_match_now))
                    .setOkListener(object : DialogBtnListener<TipsDialog> {
                        override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                            presenter.exitMatch()
                            return false
                        }
                    })
                    .setCancelListener(object : DialogBtnListener<TipsDialog> {
                        override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                            return false
                        }
                    })
                    .build(this)
            dialog.show()
        }

        // Posted to the root's message queue, so onViewReady runs after onCreate has returned and
        // all listeners above are in place.
        induce_root.post {
            presenter.onViewReady()
        }
    }

    /**
     * request separates the first attempt from the re-check after the system dialog: with
     * request=false a failed check shows the settings dialog instead of asking again, so
     * onRequestPermissionsResult cannot start a request loop. Below API M a failed check also goes
     * to the dialog.
     */
    private fun checkPermissions(request: Boolean) {
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request) {
                requestPermissions(arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA), 0)
            } else {
                showPermissionDialog()
            }
        } else {
            presenter.startMatch()
        }
    }

    /**
     * Ignores the request code and grant results and simply re-runs the check with request=false.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermissions(false)
    }

    private val permissionDialogCancelListener = object : DialogBtnListener<TipsDialog> {
        override fun onClick(dialog: TipsDialog, view: View?): Boolean {
            return false
        }
    }

    /**
     * OK opens the app settings through PermissionHelper; the content lists the storage, camera
     * and microphone groups, matching the three permissions requested in checkPermissions.
     */
    private fun showPermissionDialog() {
        val helper = PermissionHelper(this)

        val builder = TipsDialog.builder()
                .setTitleRes(R.string.common_permission_request_title)
                .setContent(helper.getPermissionTip(
                        Manifest.permission_group.STORAGE,
                        Manifest.permission_group.CAMERA,
                        Manifest.permission_group.MICROPHONE))
                .setOkTextRes(R.string.common_confirm)
                .setShowCancel(true)
                .setOkListener(object : DialogBtnListener<TipsDialog> {
                    override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                        helper.openSettings(this@InduceMatchActivity)
                        return false
                    }
                })
                .setCancelListener(permissionDialogCancelListener)
        val dialog = builder.build(this)
        dialog.show()
    }

    /**
     * VIP info is updated for every event; a VIP recharge then takes precedence, and only when the
     * event is not one does a diamond recharge trigger onDiamondRecharged followed by
     * refreshMatchInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(event: VipChangeEvent) {
        presenter?.updateVipInfo(event.info)
        if (event.isVipRecharged()) {
            LogUtil.debug("dev_induce", "充VIP了")
            presenter.onVipRecharged()
        } else if (event.isDiamondRecharged()) {
            LogUtil.debug("dev_induce", "充钻石了")
            presenter.onDiamondRecharged()
            presenter.refreshMatchInfo()
        }
    }

    /**
     * Foreground is set before refreshMatchInfo, so the refresh runs with the presenter already in
     * foreground state; match info is fetched again each time the activity starts.
     */
    override fun onStart() {
        super.onStart()
        LogUtil.info("dev_induce", "onStart")
        presenter?.setForeground(true)

        presenter?.refreshMatchInfo()
    }

    override fun onStop() {
        super.onStop()
        LogUtil.info("dev_induce", "onStop")
        presenter?.setForeground(false)
    }

    override fun setWaitingGirlsNum(count: Int) {
        waiting_girls_num.text = count.toString()
    }

    /**
     * Releases the presenter first, then stops EventBus delivery and releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()

        EventBus.getDefault().unregister(this)

        video_view.release()
    }

    /**
     * startCall looks up the CallPresenter registered here through findPresenter, so this
     * registration has to be in place before any call starts.
     */
    override fun initPresenters() {
        super.initPresenters()
        // 挂载CallPresenter专门用于处理打通电话流程
        addPresenter(CallPresenter())
    }

    /**
     * The width is in pixels and is narrowed with toInt(). Reassigning layoutParams is what
     * requests a new layout; changing the params object alone would not.
     */
    override fun setProgressBarWidth(width: Long) {
        val layoutParams = progress_bar.layoutParams
        layoutParams.width = width.toInt()
        progress_bar.layoutParams = layoutParams
    }
}
