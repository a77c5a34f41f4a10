/*
 * Runs a one-on-one video date screen. On creation it reads the current match from
 * VideoMatchManager, checks audio, storage and camera permissions, and asks VideoDatePresenter to
 * start the call; it finishes at once when there is no match. The presenter then drives the screen
 * through View callbacks that bind the local and remote video views, show the partner, update the
 * timer and remaining time, and open friend or recharge dialogs. A VideoMsgPresenter and an
 * SvgaPlayPresenter handle chat, gifts and SVGA effects and are fed by EventBus messages. The user
 * field, taken from the match, is shared by message sending, gift sending and the filter on
 * incoming effects.
 */
package vchat.video.date

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAVideoEntity

import java.util.ArrayList

import kotlinx.android.synthetic.main.video_date_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.singleClick
import vchat.common.entity.GiftBean
import vchat.common.entity.ProductInfo
import vchat.common.entity.VideoMatchUser
import vchat.common.event.FreeGiftEvent
import vchat.common.event.GetMessageEvent
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.live.LiveShowManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.player.SvgaPlayPresenter
import vchat.common.player.SvgaPlayerContract
import vchat.common.util.TimeFormatUtil
import vchat.common.video.VideoMatchManager
import vchat.common.widget.dialog.RechargeDiamondsDialog
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsChangDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R
import vchat.video.contract.VideoMsgContract
import vchat.video.presenter.VideoMsgPresenter
import vchat.video.v2.FaceVideo2Contract
import vchat.video.v2.FaceVideo2KeyBoard

/**
 * VideoDatePage
 */
@Route(path = "/video/data")
class VideoDateActivity : ForegroundActivity<VideoDatePresenter>(), VideoDateContract.View,
        VideoMsgContract.View, SvgaPlayerContract.View {

    /**
     * Null until the first showMatchUser or showCountdown. showMatchUser sets it to true and
     * showCountdown sets it to false. Content taps and the add-friend button act only when it is
     * exactly true.
     */
    private var userShown: Boolean? = null

    /**
     * Built on the first showUserInfo and reused afterwards, so its title keeps the remark name of
     * the first base passed in.
     */
    private var friendDialog: Dialog? = null

    /**
     * Set only in onCreate from the match info. While it is null, typed text and gifts are not
     * sent to anyone.
     */
    var user: UserBase? = null
        private set

    /**
     * Created on the first tap of the conversation's first action. Each submitted target goes out
     * as text to the partner's ryId, and is silently dropped when user is null.
     */
    private val keyBoard by lazy {
        FaceVideo2KeyBoard { target ->
            user?.let { base ->
                findPresenter(VideoMsgPresenter::class.java)?.sendTextMessage(target.toString(), base.ryId, base)
            }
        }
    }

    // True when audio, storage and camera permissions are all granted
    private val permissionCheck: () -> Boolean = {
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * The speaker is enabled only when earphone is exactly false; true or null disables it. The
     * direct call also applies the current value, as well as later changes.
     */
    override fun onBindStatus(status: VideoMatchManager.VoiceStatus) {
        status.earphone.observe(this) { earphone ->
            presenter.setSpeakerEnabled(earphone == false)
        }
        presenter.setSpeakerEnabled(status.earphone.value == false)
    }

    override fun onCallStart() {
        finish()
    }

    override fun createPresenter(): VideoDatePresenter {
        return VideoDatePresenter()
    }

    override fun showCountAnimation(entity: SVGAVideoEntity) {
        svga_player?.play(entity)
    }

    override fun onMatchFailed() {
        showRechargeDialog()
    }

    override fun showDateError(flag: String) {
        video_country_view.visibility = View.VISIBLE
        video_country_view.loadImage(flag)
    }

    override fun showUserInfo(base: UserBase) {
        if (friendDialog == null) {
            friendDialog = TipsDialog.builder().apply {
                setTitle(getString(R.string.video_data_friend_dialog_title, base.showRemarkName))
                setCancelText(null)
                setOkListener { _, _ ->
                    presenter.agreeFriend()
                    false
                }
                setOkTextRes(R.string.video_data_friend_dialog_btn)
            }.build(this)
        }
        friendDialog?.show()
    }

    override fun showMatchUser(user: VideoMatchUser) {
        userShown = true
        user_avatar.apply {
            asCircle()
            loadImage(user.avatar)
        }
        user_name.text = user.showNickname
        presenter.loadCountryFlag(user.nation)
    }

    override fun showCountdown(progress: Int) {
        userShown = false
    }

    /**
     * With expectedTotal, shows the distance from it in whole seconds, in orange-red before it and
     * white after. Example: 45 500 vs 60 000 gives -14500/1000 = -14 (truncated toward zero),
     * shown as 14 in red. 65 000 gives 5 in white. Without expectedTotal it shows elapsed seconds
     * in white.
     */
    override fun showTimeInfo(totalMills: Long, expectedTotal: Long?) {
        val time: Int = if (expectedTotal != null) {
            ((totalMills - expectedTotal) / 1000).toInt().let {
                if (it < 0) {
                    count_view.setTextColor(0xFFFD4109.toInt())
                    -it
                } else {
                    count_view.setTextColor(Color.WHITE)
                    it
                }
            }
        } else {
            count_view.setTextColor(Color.WHITE)
            (totalMills / 1000).toInt()
        }
        count_view.text = TimeFormatUtil.formatDuration(time)
    }

    /**
     * Swaps the two video views between containers only while locale_view still holds the view
     * tagged "locale". After the swap that check fails, so a repeated call never swaps them back.
     */
    override fun onCallEnd() {
        if (locale_view.childCount > 0 && remote_view.childCount > 0) {
            val local = locale_view.getChildAt(0)
            if (local.tag == "locale") {
                locale_view.removeView(local)
                val remote = remote_view.getChildAt(0)
                remote_view.removeView(remote)
                locale_view.addView(remote)
                remote_view.addView(local)
            }
        }
    }

    private fun onCountdownFinished() {

    }

    private fun onRemoteTapHandled() {

    }

    override fun showNotice(url: String) {
        findPresenter(SvgaPlayPresenter::class.java).loadSvga(url)
    }

    /**
     * Always false. Together with the empty onBackPressed, the screen closes only through dialogs
     * or presenter callbacks.
     */
    fun isBackEnabled(): Boolean {
        return false
    }

    override fun showPartnerInfo(base: UserBase) {
        LogUtil.info("alex_videodate", "显示用户名字：${base.nickname}")
        updateAddFriendView()
    }

    override fun onBackPressed() {

    }

    /**
     * Zero or a negative total hides the price layout instead of showing the number.
     */
    override fun setRemainingTime(total: Int) {
        if (total > 0) {
            price_layout.visibility = View.VISIBLE
            price_view.text = total.toString()
        } else {
            price_layout.visibility = View.GONE
        }
    }

    /**
     * A null list leaves the current gift list unchanged.
     */
    override fun showGiftList(data: ArrayList<GiftBean>?) {
        data?.let { emoji_view.setGiftList(it) }
    }

    /**
     * Delivered on the main thread. Incoming messages are passed to VideoMsgPresenter along with
     * the current partner so it can build the conversation entries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun messageEvent(event: GetMessageEvent) {
        LogUtil.info("jordan_video", "收到消息" + event + event.message.toString())
        findPresenter(VideoMsgPresenter::class.java).onMessageReceived(event, user)
    }

    override fun showMessageData(data: FaceVideo2Contract.MessageData) {
        conversation_view?.addMessage(data)
    }

    /**
     * Every findPresenter lookup in this class depends on these two presenters being added here.
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(VideoMsgPresenter())
        addPresenter(SvgaPlayPresenter())
    }

    /**
     * The "locale" tag set here is what onCallEnd checks before swapping views.
     */
    override fun onBindLocaleView(view: View) {
        LogUtil.debug("morgan", view.toString())
        locale_view.removeAllViews()
        locale_view.addView(view)
        view.tag = "locale"
    }

    override fun onBindRemoteView(view: View) {
        LogUtil.debug("morgan", view.toString())
        remote_view.removeAllViews()
        remote_view.addView(view)
        view.tag = "remote"
        remote_view.singleClick {
            onRemoteTapHandled()
        }
    }

    /**
     * The window flags keep the screen on, block screenshots and let the call show over the lock
     * screen. From API 27 the last one uses setShowWhenLocked instead of the flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        StatusBarUtil.setTransparent(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        setContentView(R.layout.video_date_layout)
        // Paired with the unregister in onDestroy. Registration must happen before any message or
        // gift event can be delivered.
        EventBus.getDefault().register(this)
        // The first action opens the text keyboard, the second opens the gift page for the partner
        // with gift type 5, and the third opens the recharge dialog.
        conversation_view?.bindActions({
            keyBoard.showDialog(supportFragmentManager)
        }, {
            ARouter.getInstance().build("/message/nightclubroom/gift").apply {
                withInt("gift_type", 5)
                withParcelable("gift_user_type", VideoMatchManager.getInstance().userBase)
            }.navigation(this)
        }, {
            showRechargeDialog()
        }, true, true)

        // The gift is sent to the partner only when user is set, but its effect is played locally
        // in every case.
        emoji_view?.setOnGiftClickListener {
            user?.let { base ->
                findPresenter(VideoMsgPresenter::class.java).sendGiftMessage(base.ryId, base, it.giftUrl, it.effectUrl)
            }
            findPresenter(SvgaPlayPresenter::class.java).loadSvga(it.effectUrl)
        }
        VideoMatchManager.getInstance().matchInfo?.let {
            presenter.info = it
            user = it.userBase
            // Stored back into the manager because the gift page route reads the partner from
            // VideoMatchManager rather than from this activity.
            VideoMatchManager.getInstance().userBase = user

            if (StatusBarUtil.hasNavigationBar(this)) {
                val navigationBarHeight = StatusBarUtil.getNavigationBarHeight(this)
                navigation.layoutParams.height = navigationBarHeight
            }

            // The call starts only from here, and only once the permissions are granted.
            checkPermissions()
            add_friend_view.visibility = View.GONE
            content.singleClick {
                if (userShown == true) { // 匹配上了
                    onCountdownFinished()
                }
            }
            iv_stop_view.setOnClickListener {
                showStopVideoDialog()
            }
            content.setTargetView(remote_view)
        } ?: finish()


        // Runs even when there was no match and finish was already requested.
        findPresenter(VideoMsgPresenter::class.java).loadGiftList(7)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * First pass: missing permissions are requested from the system on API 23 and above. The
     * result re-enters with false, so a second failure shows the settings dialog instead of asking
     * again. Below API 23 a missing permission goes straight to the dialog.
     */
    private fun checkPermissions(requestNotExisted: Boolean = true) {
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestNotExisted) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 0)
            } else showPermissionDialog()
        } else {
            presenter.startCall()
        }
    }

    /**
     * Both buttons close the activity; confirm opens the app settings first, so the user must
     * reopen the screen after granting.
     */
    private fun showPermissionDialog() {
        val helper = PermissionHelper(this)
        val dialog = TipsDialog.builder().apply {
            setTitleRes(R.string.common_permission_request_title)
            setContent(helper.getPermissionTip("android.permission-group.STORAGE", "android.permission-group.CAMERA", "android.permission-group.MICROPHONE"))
            setOkTextRes(R.string.common_confirm)
            setShowCancel(true)
            setOkListener { tipsDialog, _ ->
                helper.openSettings(tipsDialog)
                finish()
                false
            }
            setCancelListener { _, _ ->
                finish()
                false
            }
        }.build(this)
        dialog.show()
    }

    /**
     * The request code and grant results are ignored. The permissions are simply checked again,
     * and this time no new request is made.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        checkPermissions(false)
    }

    private fun showStopVideoDialog() {
        val mDialog = TipsChangDialog.builder().apply {
            setTitle(getString(R.string.are_your_sure_to_stop_video))
            setOkListener { _, _ ->
                presenter.stopVideo()
                false
            }
        }.build(this)

        // From API 26 the dialog window is given the normal application type before it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDialog.window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        }
        mDialog.show()
    }

    override fun showCoinCount(count: Int) {

    }

    /**
     * The same code 61 is passed to the recharge dialog as a number and to the pay list as a
     * string.
     */
    private fun showRechargeDialog() {
        RechargeDiamondsDialog.show(supportFragmentManager, 61, LiveShowManager.instance.getPayInfo(), object : RechargeDiamondsDialog.IRecharge {
            override fun onProductSelected(info: ProductInfo) {
                RoomPayListDialog(info, 61.toString()).showDialog(supportFragmentManager)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun messageEvent(event: FreeGiftEvent) {
        LogUtil.info("jordan_video", "收到表情包消息" + event)
        // Only effects sent by the current partner are played.
        if (event.fromId == user?.ryId) {
            // A missing gift or effect URL is skipped without playing anything.
            event.gift?.let { data ->
                data.effectUrl?.let {
                    findPresenter(SvgaPlayPresenter::class.java).loadSvga(it)
                }
            }
        }
    }

    /**
     * The add-friend button is shown only after showMatchUser and while the matched user is not
     * already a friend. Otherwise it is hidden and its previous click listener is left in place.
     */
    private fun updateAddFriendView() {
        val matchLadyUser = presenter.info
        if (matchLadyUser.userBase.isOwnerFriend() || !(userShown==true)) {
            add_friend_view.visibility = View.GONE
        } else {
            add_friend_view.visibility = View.VISIBLE
            add_friend_view.setOnClickListener {
                presenter.addFriend()
            }
        }
    }
}
