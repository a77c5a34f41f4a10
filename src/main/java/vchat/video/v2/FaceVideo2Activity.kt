/*
 * Runs the screen for a one-to-one video or voice call. It ties the layout's video view and option
 * view to a FaceVideo2Contract presenter, plus two helper presenters: one for chat and gift
 * messages and one for SVGA animations. User taps become presenter calls such as answer, hangUp
 * and startCall. Presenter callbacks come back through the View overrides to swap layouts, bind
 * the local and remote video, and open charge, permission and recharge dialogs. EventBus handlers,
 * active between onCreate and onDestroy, feed incoming messages, free-gift effects and
 * quick-charge requests into the same views. The remote user is read from the CallManager
 * singleton's current operator each time it is needed.
 */
package vchat.video.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAVideoEntity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.analytics.Analytics
import vchat.common.call.CallManager
import vchat.common.call.CloseCallActivityEvent
import vchat.common.entity.ChargeInfo
import vchat.common.entity.GiftBean
import vchat.common.entity.ProductInfo
import vchat.common.event.FreeGiftEvent
import vchat.common.event.GetMessageEvent
import vchat.common.event.VideoQuickChargeEvent
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.live.LiveShowManager
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.ForegroundActivity
import vchat.common.player.SvgaPlayPresenter
import vchat.common.player.SvgaPlayerContract
import vchat.common.player.SvgaQueuePlayer
import vchat.common.util.LogMonitor
import vchat.common.util.LogMonitorTag
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.RechargeDiamondsDialog
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R
import vchat.video.contract.VideoMsgContract
import vchat.video.presenter.VideoMsgPresenter
import vchat.video.view.VideoEmojiView

/**
 * Other code opens this screen through this ARouter path.
 */
@Route(path = "/video/face_video_v2")
class FaceVideo2Activity : ForegroundActivity<FaceVideo2Contract.Presenter>(), FaceVideo2Contract.View, VideoMsgContract.View, SvgaPlayerContract.View {

    /**
     * The presenter supplies the rendered local camera view, and the video view decides where to
     * place it.
     */
    override fun onBindLocaleView(view: View) {
        LogUtil.info("alex_call", "bind local view $view")
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).setLocaleView(view)
    }

    /**
     * Countdown animations go through the queue player, so a new entity is queued behind one
     * already playing.
     */
    override fun showCountAnimation(entity: SVGAVideoEntity) {
        findViewById<SvgaQueuePlayer>(R.id.svga_player).play(entity)
    }

    override fun onBindRemoteView(view: View) {
        LogUtil.info("alex_call", "bind remote view $view")
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).setRemoteView(view)
    }

    /**
     * This is created lazily, on the first tap of the video view's keyboard action. Its callback
     * sends the typed text to the remote user's ryId and drops it silently when there is no
     * operator or remote user.
     */
    private val keyBoard by lazy {
        FaceVideo2KeyBoard {
            val receiver = CallManager.getInstance().callOperator?.remoteUser
            if (receiver != null) {
                findPresenter(VideoMsgPresenter::class.java)?.sendTextMessage(it.toString(), receiver.ryId, receiver)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.face_video_2_layout)
        // Registering here and unregistering in onDestroy limits the @Subscribe handlers below to
        // this activity's lifetime.
        EventBus.getDefault().register(this)
        LogUtil.debug("alex_call", "进入通话页面")
        // This is paired with onCallActivityDestroyed in onDestroy, so CallManager can tell
        // whether a call screen currently exists.
        CallManager.getInstance().onCallActivityCreated()
        // FLAG_SECURE keeps the call picture out of screenshots, screen recordings and the
        // recent-apps thumbnail.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        //设置深色背景
        window.setBackgroundDrawable(ColorDrawable(0xff212121.toInt()))
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // setShowWhenLocked exists only from API 27. Older devices use the window flag, so in both
        // cases the call appears over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setScreenMode(1)
        // This first pass uses hasCamera = true, so missing permissions lead to the system request
        // on API 23 and above rather than the settings dialog.
        checkPermission(true)
        // The positional lambdas open the text keyboard, confirm and hang up, open the gift
        // picker, open recharge, and handle a gift the user has sent.
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).bindActions({
            keyBoard.showDialog(supportFragmentManager)
        }, {
            // Hanging up asks for confirmation naming the remote user; with no remote user it
            // hangs up at once.
            val user = CallManager.getInstance().callOperator?.remoteUser
            if (user != null) {
                TipsDialog.builder().apply {
                    setTitle(getString(R.string.face_video2_exit_tip, user.showRemarkName))
                    setOkListener(object : DialogBtnListener<TipsDialog> {
                        override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                            presenter.hangUp()

                            return false
                        }
                    })
                }.build(this@FaceVideo2Activity).show()
            } else {
                presenter.hangUp()
            }
        }, {
            // The gift picker gets the remote user as a parcelable, which is null when there is no
            // current operator.
            ARouter.getInstance().build("/message/nightclubroom/gift").apply {
                withInt("gift_type", 6)
                withParcelable("gift_user_type", CallManager.getInstance().callOperator?.remoteUser)
            }.navigation(this)
        }, {
            showRechargeDialog()
        }, true, {
            // The gift message is sent only when a remote user exists, but the effect animation
            // below plays locally either way.
            val operator = CallManager.getInstance().callOperator
            operator?.remoteUser?.let { receiver ->
                findPresenter(VideoMsgPresenter::class.java).sendGiftMessage(receiver.getRyId(), receiver, it.getGiftUrl(), it.getEffectUrl())
            }
            findPresenter(SvgaPlayPresenter::class.java).loadSvga(it.getEffectUrl())
        })
        // The three option-view actions map to answer(false), answer(true) and hangUp, in that
        // order.
        findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).setCallActions({
            presenter.answer(false)
        }, {
            presenter.answer(true)
        }, {
            presenter.hangUp()
        })
        // This is requested once per creation; the result arrives later through showGiftList.
        findPresenter(VideoMsgPresenter::class.java).loadGiftList(7)
    }

    /**
     * The charge shown is the voice or video number chosen by isVoice, together with the diamond
     * balance. Both buttons end in onChargeDialogClosed so the presenter can move on; the first
     * one opens the recharge page before that.
     */
    override fun showChargeDialog(user: UserBase, info: ChargeInfo, isVoice: Boolean) {
        chargeDialog.bindData(user, if (isVoice) info.getVoice_charge_num() else info.getVideo_charge_num(), info.getDiamond(), {
            LocalH5Provider.getInstance().openRecharge(this, "", "?from=2")
            presenter.onChargeDialogClosed()
        }, {
            if (isVoice) {
                Analytics.getInstance().logEvent("302")
            } else {
                Analytics.getInstance().logEvent("303")
            }

            presenter.onChargeDialogClosed()
        })
        chargeDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        CallManager.getInstance().onCallActivityDestroyed()
    }

    /**
     * The request code is not checked. Any result leads to a recheck with hasCamera = false, so a
     * second refusal shows the settings dialog instead of asking again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermission(false)
    }

    /**
     * Builds a fresh PermissionHelper on every call and checks the microphone, camera and storage
     * groups together.
     */
    private val permissionCheck = {
        val helper = PermissionHelper(this)
        helper.hasPermissions(Manifest.permission_group.MICROPHONE, Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE)
    }

    /**
     * Both buttons report onPermissionDialogClosed; OK opens the system settings first.
     */
    private fun showPermissionDialog() {
        val helper = PermissionHelper(this)
        val dialog = TipsDialog.builder().apply {
            setTitleRes(R.string.common_permission_request_title)
            setContent(helper.getPermissionTip(Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA, Manifest.permission_group.MICROPHONE))
            setOkTextRes(R.string.common_confirm)
            setShowCancel(true)

            setOkListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    helper.openSettings(dialog)
                    presenter.onPermissionDialogClosed()
                    return false
                }

            })
            setCancelListener(object : DialogBtnListener<TipsDialog> {
                override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                    presenter.onPermissionDialogClosed()
                    return false
                }

            })
        }.build(this)
        dialog.show()
    }

    /**
     * Trace: onCreate calls with true and a permission is missing on API 23 or later, so the
     * system prompt appears. Its result calls with false, which shows the dialog if still missing,
     * or otherwise calls onPermissionsGranted(true). Permissions granted from the start give
     * onPermissionsGranted(false).
     */
    private fun checkPermission(hasCamera: Boolean) {
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasCamera) {
                requestPermissions(arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 100)
            } else {
                showPermissionDialog()
            }
        } else {
            presenter.onPermissionsGranted(!hasCamera)
        }
    }

    /**
     * The raw result and operator pass to the presenter unchanged, nulls included.
     */
    override fun onOperatorResult(res: Boolean?, call: CallManager.CallOperator?) {
        LogUtil.info("alex_call", "onclose $res $call")
        this.presenter.handleOperatorResult(res, call)
    }


    /**
     * Both views show the caller; the price is set only when isAutoPlay is true.
     */
    override fun showIncomingCall(isVideo: Boolean, user: UserBase, price: Long, isAutoPlay: Boolean) {
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).showUser(user)
        findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).bindUser(user)
        if (isAutoPlay) {
            findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).setPrice(price)
        }
    }

    /**
     * When a product is picked, the same 60 passed here is handed to the pay-list dialog as a
     * string.
     */
    private fun showRechargeDialog() {
        RechargeDiamondsDialog.show(supportFragmentManager, 60, LiveShowManager.instance.getPayInfo(), object : RechargeDiamondsDialog.IRecharge {
            override fun onProductSelected(product: ProductInfo) {
                RoomPayListDialog(product, 60.toString()).showDialog(supportFragmentManager)
            }
        })
    }

    /**
     * Delivered on the main thread, because it opens a dialog through the fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun quickChargeEvent(quickChargeEvent: VideoQuickChargeEvent) {
        showRechargeDialog()
    }

    /**
     * Example: a video call costing 1 gives "1 " plus the singular diamond string, and a cost of 5
     * uses the plural. If the cost is zero or less, nothing is shown and this method never calls
     * startCall.
     */
    override fun showChargeTip(user: UserBase, info: ChargeInfo, isVoice: Boolean) {
        val num = if (!isVoice) info.getVideo_charge_num() else info.getVoice_charge_num()
        val unit = num.toString() + " " + getString(if (num == 1L) R.string.string_diamond else R.string.string_diamonds)
        val tip = getString(if (!isVoice) R.string.the_video_call_with_user else R.string.the_voice_call_with_user,
                user.showRemarkName, unit)

        if (num > 0) {
            val dialog = TipsDialog.builder().apply {
                setTitle(tip)
                setShowCancel(true)
                setOkTextRes(vchat.common.R.string.call)
                setOkListener(object : DialogBtnListener<TipsDialog> {
                    override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                        presenter?.startCall()
                        return false
                    }
                })
                setCancelListener(object : DialogBtnListener<TipsDialog> {
                    override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                        // Cancelling leaves the call screen without telling the presenter.
                        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_CALL).log("弹扣费提示后，用户取消了")
                        finish()
                        return false
                    }
                })
            }.build(this)
            dialog.show()
        }
    }


    override fun showNotice(notice: String) {
        findPresenter(SvgaPlayPresenter::class.java).loadSvga(notice)
    }

    /**
     * The time goes to both views because updateButtons decides which one is visible.
     */
    override fun updateCallTime(time: Long) {
        findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).setTime(time)
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).setTime(time)
    }

    /**
     * Sets RESULT_OK with extras only when success is true. In every case, including false or
     * null, it posts CloseCallActivityEvent and finishes.
     */
    override fun onOperatorChanged(success: Boolean?, operator: CallManager.CallOperator?) {
        if (success == true) {
            val intent = Intent()
            intent.putExtra("show_insufficitentdialog", true)
            // This is true only when an operator exists and is not audio-only.
            intent.putExtra("is_video", operator != null && !operator.isAudioOnly)
            setResult(Activity.RESULT_OK, intent)
        }
        EventBus.getDefault().post(CloseCallActivityEvent())
        finish()
    }

    /**
     * A null list is ignored, so any gifts shown before stay in place.
     */
    override fun showGiftList(gifts: ArrayList<GiftBean>?) {
        if (gifts != null) {
            findViewById<VideoEmojiView>(R.id.emoji_view).setGiftList(gifts)
        }
    }

    /**
     * Passes the message on with the current remote user, which may be null. Messages to show come
     * back through showMessageData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun messageEvent(getMessageEvent: GetMessageEvent) {
        LogUtil.warn("jamie_facevideo", "收到消息" + getMessageEvent + getMessageEvent.message.toString())
        findPresenter(VideoMsgPresenter::class.java).onMessageReceived(getMessageEvent, CallManager.getInstance().callOperator?.remoteUser)
    }

    override fun showMessageData(data: FaceVideo2Contract.MessageData) {
        findViewById<FaceVideo2VideoView>(R.id.face_video_video_view)?.addMessage(data)
    }


    override fun createPresenter(): FaceVideo2Contract.Presenter? {
        return FaceVideo2Presenter()
    }

    /**
     * Trace: connect = false with isVideo = true shows the video view with its video group and
     * hides the option view. With isVideo = false, both views are visible and the option view gets
     * the call state. connect = true shows only the option view.
     */
    override fun updateButtons(isVideo: Boolean, mute: Boolean, connect: Boolean, time: Long) {
        LogUtil.info("alex_call", "connection change $isVideo $mute $connect")
        if (!connect) {
            findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).visibility = View.VISIBLE
            findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).setVideoGroupVisible(isVideo)
            if (isVideo) {
                findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).visibility = View.GONE
            } else {
                findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).visibility = View.VISIBLE
                findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).updateCallState(isVideo, connect, mute, time)
            }
        } else {
            findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).visibility = View.VISIBLE
            findViewById<FaceVideo2OptionView>(R.id.face_video_option_layout).updateCallState(isVideo, connect, mute, time)
            findViewById<FaceVideo2VideoView>(R.id.face_video_video_view).visibility = View.GONE
        }
    }

    override fun showCoinCount(i: Int) {
    }


    /**
     * findPresenter looks up these two helper presenters by class throughout the activity.
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(VideoMsgPresenter())
        addPresenter(SvgaPlayPresenter())
    }

    fun isSwipeEnabled(): Boolean {
        return false
    }

    /**
     * Back presses are ignored, so the screen closes only through hang-up, the charge-tip cancel,
     * or onOperatorChanged.
     */
    override fun onBackPressed() {
        //do nothing
    }

    /**
     * One lazily created dialog is reused for every showChargeDialog call.
     */
    private val chargeDialog by lazy { FaceVideo2CallChargeDialog(this) }

    /**
     * An effect plays only when the sender's fromId equals the remote user's ryId. When there is
     * no remote user, other is null, so only a null fromId matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun messageEvent(freeGiftEvent: FreeGiftEvent) {
        LogUtil.warn("jamie_live", "收到表情包消息" + freeGiftEvent)
        val user = freeGiftEvent.fromId
        val other = CallManager.getInstance().callOperator?.remoteUser?.ryId
        if (user == other) {
            freeGiftEvent.gift?.effectUrl?.let {
                findPresenter(SvgaPlayPresenter::class.java).loadSvga(it)
            }

        }
    }
}
