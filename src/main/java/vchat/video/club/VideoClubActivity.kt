/*
 * Shows a video club room as the passive view of a presenter contract. Taps are forwarded to the
 * presenter, and the presenter calls back to place the host and guest previews and to update the
 * timer, coins, gift and join/out animations and dialogs. onCreate sets window flags, runs the
 * permission flow and wires the click and animation callbacks. It then calls
 * presenter.onViewCreated and posts event type 6. The presenter is told the activity is in the
 * foreground in onResume and out of it in onStop. A single AnimatorSet drives the price text:
 * finishClub starts it pulsing and dismissDialog returns it to full size.
 */
package vchat.video.club

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.video_club_layout.*

import org.greenrobot.eventbus.EventBus

import vchat.common.analytics.Analytics
import vchat.common.entity.GiftBean
import vchat.common.event.NightClubEvent
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.manager.UserManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.util.VoicePlayerUtil
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.common.widget.popupwindow.VideoClubTipsPopupWindow
import vchat.video.R
import vchat.video.date.FrontView
import vchat.video.dialog.VideoClubRechargeDialog

@Route(path = "/video/club")
class VideoClubActivity : ForegroundActivity<VideoClubContract.Presenter>(), VideoClubContract.View, AnimationCallBack {

    /**
     * Holds at most one popup. It is replaced by each showTipsPopup call and dismissed on a gift
     * tap and in onDestroy.
     */
    private var tipsPopupWindow : VideoClubTipsPopupWindow? = null

    /**
     * Shared by finishClub and dismissDialog, and each cancels it before replacing it. It is
     * cancelled in onDestroy because finishClub's animators repeat forever.
     */
    private var animatorSet : AnimatorSet? = null

    /**
     * Dismisses any earlier popup first, so only one is ever shown. It inflates with a null
     * parent, so the window gets full width and wraps its content height.
     */
    private fun showTipsPopup(view : View) {
        tipsPopupWindow?.dismiss()
        val contentView = LayoutInflater.from(this).inflate(R.layout.popup_club_tips, null)
        tipsPopupWindow = VideoClubTipsPopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tipsPopupWindow?.show(view)
    }

    /**
     * Both buttons finish the activity; the OK button opens the app settings first.
     */
    private fun showPermissionDialog() {
        val permissionHelper = PermissionHelper(this)
        val builder = TipsDialog.builder()
        builder.setTitleRes(R.string.common_permission_request_title)
        builder.setContent(permissionHelper.getPermissionTip(
                Manifest.permission_group.STORAGE,
                Manifest.permission_group.CAMERA,
                Manifest.permission_group.MICROPHONE))
        builder.setOkTextRes(R.string.common_confirm)
        builder.setShowCancel(true)
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                permissionHelper.openSettings(dialog)
                finish()
                return false
            }
        })
        builder.setCancelListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: View?): Boolean {
                finish()
                return false
            }
        })
        val dialog = builder.build(this)
        dialog.show()
    }

    /**
     * first is true only from onCreate. On API 23 and later it triggers the system request with
     * code 0. The result comes back through onRequestPermissionsResult, which calls this again
     * with false. A second denial therefore shows the settings dialog instead of looping on system
     * requests. Below API 23, permissions not yet granted go straight to the dialog.
     */
    private fun requestPermissionsIfNeeded(first: Boolean) {
        if (!permissionCheck()) {
            // 申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && first) {
                requestPermissions(
                        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                        0
                )
            } else {
                showPermissionDialog()
            }
        } else {
            presenter.onPermissionGranted()
        }
    }

    /**
     * Builds a new helper on every check and tests the same three permission groups that the
     * dialog describes.
     */
    private val permissionCheck : () -> Boolean = fun(): Boolean {
        return  PermissionHelper(this).hasPermissions(
                Manifest.permission_group.STORAGE,
                Manifest.permission_group.CAMERA,
                Manifest.permission_group.MICROPHONE)
    }

    override fun createPresenter(): VideoClubContract.Presenter? {
        return VideoClubPresenter()
    }

    // 权限查询完毕以后 , 重新回调拿到权限
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.info("dev_videoclub", "权限回调了")
        // Rechecks whatever the grant results were; passing false blocks a repeat system request.
        requestPermissionsIfNeeded(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenMode(3)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Keeps the display awake during the video. FLAG_SECURE keeps the window out of
        // screenshots, screen recordings and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.video_club_layout)

        // Must run after setContentView. It sizes the navigation spacer to the status bar so the
        // content below it clears the bar.
        if (StatusBarUtil.isImmersive(this)) {
            val statusBarHeight = StatusBarUtil.getStatusBarHeight(this)

            navigation.layoutParams.height = statusBarHeight
        }

        requestPermissionsIfNeeded(true)

        contact_her.setOnClickListener { }
        findViewById<FrameLayout>(R.id.price_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 添加从开播间里面点击功能充值的打点
                Analytics.Companion.getInstance().logEvent("147")
                presenter.onPriceClick()
            }
        })
        findViewById<LinearLayout>(R.id.coin_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.onCoinClick()
            }
        })
        findViewById<ImageView>(R.id.gift_view).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                tipsPopupWindow?.dismiss()
                Analytics.Companion.getInstance().logEvent("145")
                ARouter.getInstance().build("/message/nightclubroom/gift").navigation(this@VideoClubActivity)
            }
        })
        findViewById<ImageView>(R.id.title_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.onClose()
            }
        })
        // All three items report here, and animation_bg is shown on start and hidden on end. An
        // item's end can hide it while another item is still playing.
        findViewById<VideoClubUserJoinAnimationItem>(R.id.join_view).callback = this
        findViewById<VideoClubGiftAnimationItem>(R.id.gift_animation_view).callback = this
        findViewById<VideoClubUserOutAnimationItem>(R.id.user_out_animation_view).callback = this

        // Called only after every view and callback is wired, so the presenter can call back into
        // ready views.
        presenter.onViewCreated()
        // The club is open: the matching and waiting screens close
        EventBus.getDefault().post(NightClubEvent().apply { eventType = 6 })
    }

    override fun onResume() {
        super.onResume()
        // Foreground is cleared in onStop rather than onPause, so a paused but still visible
        // screen counts as foreground.
        presenter.setForeground(true)
    }

    override fun onStop() {
        super.onStop()
        presenter.setForeground(false)
    }

    override fun onDestroy() {
        // Stops the popup and any endless price pulse before the window goes away.
        tipsPopupWindow?.dismiss()
        tipsPopupWindow = null
        animatorSet?.cancel()
        animatorSet = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is routed through the presenter instead of the default finish, so the presenter
        // decides when to close.
        presenter.onClose()
    }

    override fun onBindMaster(preview: View) {
        LogUtil.debug("dev_user", "$preview")
        // Clearing first keeps a single host preview in the container.
        findViewById<FrameLayout>(R.id.master_view).removeAllViews()
        findViewById<FrameLayout>(R.id.master_view).addView(preview)
    }

    override fun updateUserView(first: Boolean, user: UserBase, preview: View, join : Boolean) {
        LogUtil.debug("dev_user", "$preview")
        findViewById<FrameLayout>(R.id.guest_view).removeAllViews()
        // The userId tag lets updateUserStatus tell whether the shown preview belongs to a given
        // user.
        preview.tag = user.userId
        findViewById<FrameLayout>(R.id.guest_view).addView(preview)
        findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
        findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(Color.BLACK)

        // Only a join plays the online sound and the join animation; a plain refresh swaps the
        // preview silently.
        if (join) {
            VoicePlayerUtil.getInstance().play(baseContext, R.raw.voice_online)
            findViewById<VideoClubUserJoinAnimationItem>(R.id.join_view).showJoin(user)
        }
    }


    override fun updateUserStatus(join : Boolean, user : UserBase) {
        // Removes the preview only if its tag matches the user. Example: with user A shown, a call
        // for user B leaves A in place.
        if (findViewById<FrontView>(R.id.guest_view).childCount > 0) {
            val child = findViewById<FrontView>(R.id.guest_view).getChildAt(0)
            if (child.tag == user.userId) {
                // 移除
                findViewById<FrontView>(R.id.guest_view).removeAllViews()
            }
        }
        // When join is true, the out animation runs for the user.
        if (join) {
            findViewById<VideoClubUserOutAnimationItem>(R.id.user_out_animation_view).showOut(user)
        }
    }

    override fun showCoin(coin: Long) {
        // The coin row stays hidden until the first balance arrives.
        findViewById<LinearLayout>(R.id.coin_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.coin_tv).text = coin.toString()
    }

    /**
     * A cancel leaves the scale wherever the pulse stopped, for example 0.8. The single-value
     * animators then run from the current scale to 1 in 10 ms to restore full size.
     */
    override fun dismissDialog() {
        if (animatorSet != null) {
            animatorSet?.cancel()
            animatorSet = null
        }
        animatorSet =  AnimatorSet()
        LogUtil.debug("dev_videoclub", "支付按钮停止动画 ${price_tv}")
        val scaleXAnimator = ObjectAnimator.ofFloat(price_tv, "scaleX", 1f)
        scaleXAnimator.duration = 10
        val scaleYAnimator = ObjectAnimator.ofFloat(price_tv, "scaleY", 1f)
        scaleYAnimator.duration = 10
        animatorSet?.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet?.start()
    }

    /**
     * Starts a pulse that repeats forever, with x between 0.8 and 1 and y between 0.7 and 1, each
     * 700 ms one way. It runs until dismissDialog, another finishClub call or onDestroy cancels
     * it.
     */
    override fun finishClub() {
        animatorSet?.cancel()
        animatorSet = AnimatorSet()

        LogUtil.debug("dev_videoclub", "支付按钮开始动画 ${price_tv}")
        val scaleXAnimator = ObjectAnimator.ofFloat(price_tv, "scaleX", 0.8f, 1f)
        scaleXAnimator.duration = 700
        scaleXAnimator.repeatMode = ValueAnimator.REVERSE
        scaleXAnimator.repeatCount = ValueAnimator.INFINITE

        val scaleYAnimator = ObjectAnimator.ofFloat(price_tv, "scaleY", 0.7f, 1f)
        scaleYAnimator.repeatCount = ValueAnimator.INFINITE
        scaleYAnimator.repeatMode = ValueAnimator.REVERSE
        scaleYAnimator.duration = 700
        animatorSet?.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet?.start()
    }

    /**
     * Times are in milliseconds and shown as mm:ss. When there is a real user and a positive time,
     * that time is used. Otherwise a guest shows the local callLength in seconds, and the host
     * shows zero. Example: a guest with callLength 125 shows 125000 ms, which is 125 s, shown as
     * "02:05". A host with time -3000 gets red text and "00:00".
     */
    override fun updateMasterState(guest: Boolean, user: UserBase?, time: Long, callLength: Int) {
        findViewById<FrameLayout>(R.id.guest_tip_layout).visibility = View.VISIBLE

        if (guest) {
            if (user == null) {
                findViewById<TextView>(R.id.waiting_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
                findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(Color.BLACK)
            } else {
                findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
                // The literal is larger than Int.MAX_VALUE, so it is a Long. toInt keeps the same
                // 32 ARGB bits, including the 0xCC alpha.
                findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xCC6917FF.toInt())
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
            }
        } else {
            findViewById<TextView>(R.id.waiting_tv).visibility = View.GONE
            findViewById<FrameLayout>(R.id.guest_tip_layout).setBackgroundColor(0xCC6917FF.toInt())
            if (time < 0) {
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.RED)
            } else {
                findViewById<TextView>(R.id.guest_tip_time).setTextColor(Color.WHITE)
            }
        }

        val realTime =  if (user == null || time <= 0) {
            // 可能需要本地计算时间
            if (guest) {
                callLength * 1000L
            } else {
                0L
            }
        } else {
            time
        }
        val gap = realTime / 1000
        val minutes = gap / 60
        val second = gap % 60

        // Minutes are not capped, so 6000 s shows as "100:00".
        findViewById<TextView>(R.id.guest_tip_time).text = String.format("%1$02d:%2$02d", minutes, second)
    }

    override fun hideGuest(hide: Boolean) {
        if (hide) {
            // The Group switches visibility on all its referenced views together.
            findViewById<Group>(R.id.guest_group).visibility = View.GONE
        } else {
            findViewById<Group>(R.id.guest_group).visibility = View.VISIBLE
        }
    }

    override fun onAnimationStart() {
        findViewById<FrameLayout>(R.id.animation_bg).visibility = View.VISIBLE
    }

    override fun onAnimationEnd() {
        findViewById<FrameLayout>(R.id.animation_bg).visibility = View.GONE
    }

    override fun showCoinAndGifts(dateList: List<VideoClubContract.CoinItem>, giftList : List<GiftBean>) {
        // Each call opens a new record dialog with the given lists.
        VideoClubCoinsRecordFragment(dateList, giftList).showDialog(supportFragmentManager)
    }

    override fun showCountdown(i: Long) {
        // The number is formatted into the price text through the video_club_price string
        // resource.
        price_tv.text = resources.getString(R.string.video_club_price, i)
    }

    override fun clearList() {
        val info = UserManager.getInstance().userInfo
        // Only non-host users get the tips popup, anchored to the gift button.
        if (!info.isNightClubHost) {
            showTipsPopup(findViewById(R.id.gift_view))
        }
    }

    override fun showEmpty() {
        LogUtil.debug("dev_user", "")
        // With nothing to show, the screen simply closes.
        finish()
    }

    override fun setMuted(mute : Boolean) {
        LogUtil.debug("dev_user", "$mute")
        // The blur view covers the video while muted.
        findViewById<FrameLayout>(R.id.blur_view).visibility = if (mute) { View.VISIBLE } else { View.GONE }
    }

    override fun showSomeoneGift(user: UserBase, gift: String, giftCount: Int) {
        LogUtil.debug("dev_user", "")
        findViewById<VideoClubGiftAnimationItem>(R.id.gift_animation_view).showSomeoneGift(user, gift, giftCount)
    }

    override fun showMaster(user: UserBase) {
        LogUtil.info("dev_videoclub", "show recharge dialog ${user}")
        // Payment success reports false and a recharge tap reports true to onRechargeResult, and
        // the tap also logs event 150. Dismissing the dialog is reported separately.
        val recharge = VideoClubRechargeDialog(user.avatar, object : VideoClubRechargeDialog.IVideoClubRecharge{
            override fun onPaySuccess() {
                presenter.onRechargeResult(false)
            }
            override fun onRechargeClick() {
                presenter.onRechargeResult(true)
                // 打点
                Analytics.Companion.getInstance().logEvent("150")
            }
            override fun onDismiss() {
                presenter.onRechargeDialogDismiss()
            }
        })
        recharge.showDialog(supportFragmentManager)
    }

    override fun useDefaultStyle(): Boolean {
        return false
    }

}
