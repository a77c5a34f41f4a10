/*
 * Runs a live video show screen. It checks for microphone, storage and camera permissions and
 * calls presenter.start() only once they are granted. Otherwise it asks for them or shows a tips
 * dialog that closes the screen. The main presenter drives the view through the contract
 * callbacks: user cards, timers, coins and follow state. Two extra presenters are added in
 * initPresenters, one for chat messages and one for SVGA animations, and are looked up with
 * findPresenter. Room, talk user, anchor role and lookers come from the LiveShowManager singleton.
 * EventBus is registered in onCreate and unregistered in onDestroy, so chat and free-gift events
 * reach the @Subscribe handlers on the main thread.
 */
package vchat.video.live

import android.Manifest
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.utils.DateUtil
import com.kevin.core.utils.LogUtil
import com.innotech.deercommon.utils.StatusBarUtil
import com.opensource.svgaplayer.SVGAVideoEntity

import kotlinx.android.synthetic.main.video_live_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.agora.VoiceEngineManager
import vchat.common.analytics.Analytics
import vchat.common.entity.GiftBean
import vchat.common.entity.ProductInfo
import vchat.common.event.FreeGiftEvent
import vchat.common.event.GetMessageEvent
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.helper.PermissionHelper
import vchat.common.live.LiveShowManager
import vchat.common.manager.UserManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.player.SvgaPlayPresenter
import vchat.common.player.SvgaPlayerContract
import vchat.common.player.SvgaQueuePlayer
import vchat.common.util.StringUtil
import vchat.common.util.VoicePlayerUtil
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.RechargeDiamondsDialog
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.video.R
import vchat.video.club.AnimationCallBack
import vchat.video.club.VideoClubContract
import vchat.video.contract.VideoMsgContract
import vchat.video.presenter.VideoMsgPresenter
import vchat.video.v2.FaceVideo2Contract
import vchat.video.v2.FaceVideo2KeyBoard

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/video/live_show")
class VideoLiveShowActivity : ForegroundActivity<VideoLiveShowContract.Presenter>(), VideoLiveShowContract.View, AnimationCallBack, VideoMsgContract.View,SvgaPlayerContract.View {

    /**
     * Viewer count shown to the anchor. It is seeded from LiveShowManager's lookers in onCreate
     * and then changed by updateWatchingNum, which never leaves it at or below zero.
     */
    private var watchingNum = 0


    /**
     * Tracks whether the beauty filter is on. It starts false and flips on each click of the
     * beauty icon.
     */
    private var beautyEnable: Boolean = false

    /**
     * Kept as a lambda so the three permissions are checked again on each call, including after
     * the user answers the system request. It must list the same permissions that checkPermissions
     * requests.
     */
    private val permissionCheck: () -> Boolean = {
        PermissionHelper(this).hasPermissions(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
    }

    override fun createPresenter(): VideoLiveShowContract.Presenter {
        return VideoLiveShowPresenter()
    }

    override fun showCountAnimation(entity: SVGAVideoEntity) {
       // findViewById can return null here, so the call is null-safe and a missing player just
       // skips the animation.
       val player =  findViewById<SvgaQueuePlayer>(R.id.svga_player)
        player?.play(entity)
    }

    override fun onAnimationStart() {
        animation_bg.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        openRecharge()
    }


    /**
     * Removes the guest card only when its tag equals this user's id, the tag that showUserCard
     * sets. A card for a different user stays in place.
     */
    override fun showUserInfo(isMaster: Boolean, userBase: UserBase) {
        if (guest_view.childCount > 0) {
            val current = guest_view.getChildAt(0)
            if (current.tag == userBase.userId) {
                guest_view.removeAllViews()
            }
        }

    }

    /**
     * Replaces any current guest card and tags it with the user's id so showUserInfo can match it
     * later. The watcher count is hidden while a card is shown. The sound plays only when the show
     * is live and this user is the anchor.
     */
    override fun showUserCard(isMaster: Boolean, userBase: UserBase, view: View, is_live: Boolean) {
        LogUtil.debug("live_view", view.toString())
        guest_view.removeAllViews()
        view.tag = userBase.userId
        guest_view.addView(view)
        watching_tv.visibility = View.GONE
        watching_num.visibility = View.GONE

        if (is_live && LiveShowManager.instance.isAnchor()) {
            VoicePlayerUtil.getInstance().play(baseContext, R.raw.live_sound)
        }

    }

    override fun showCoinItems(items: List<VideoClubContract.CoinItem>) {
        VideoLiveCoinsRecord(items).show(supportFragmentManager)
    }


    override fun setBalance(coins: Long) {
        video_coin_view.setCoinNum(coins)
    }


    override fun showNotice(url: String) {
        // Uses the SvgaPlayPresenter that initPresenters adds.
        val presenter: SvgaPlayPresenter = findPresenter(SvgaPlayPresenter::class.java)
        presenter.loadSvga(url)
    }

    /**
     * Visible with no user shows the viewer count and moves it one random step on each call.
     * Visible with a user, or not visible, hides it. The live timer is always rewritten. When
     * today is zero or less, only the tip label changes, to the waiting text, and guest_live_time
     * keeps its old value.
     */
    override fun showCallUser(visible: Boolean, userBase: UserBase?, timer: Long, today: Long) {
        if (visible) {
            if (userBase == null) {
                watching_tv.visibility = View.VISIBLE
                watching_num.visibility = View.VISIBLE
                updateWatchingNum()
                guest_tip_time.setTextColor(Color.WHITE)
            } else {
                watching_tv.visibility = View.GONE
                watching_num.visibility = View.GONE
                guest_tip_time.setTextColor(Color.WHITE)
            }
        } else {
            watching_tv.visibility = View.GONE
            watching_num.visibility = View.GONE
        }

        tv_live_time.text = DateUtil.formatDuration(timer, true)

        if (today > 0) {
            guest_tip_time.text = DateUtil.formatDuration(today, false)
            guest_live_time.text = DateUtil.formatDuration(today, false)
        } else {
            guest_tip_time.text = getString(R.string.waiting)
        }
    }

    override fun updateTimer(time: Long, free: Long) {
        video_coin_view.setAddNum(free)
    }

    /**
     * A null list is ignored, so the previous gift list stays.
     */
    override fun showGiftList(mutableList: ArrayList<GiftBean>?) {
        mutableList?.let {
            emoji_view.setGiftList(it)
        }

    }
    /***
     * taklikng text message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun messageEvent(event: GetMessageEvent) {
        LogUtil.info("live_msg", "收到消息" + event + event.message.toString())

        // The current talk user is passed as it is and may be null.
        val presenter = findPresenter(VideoMsgPresenter::class.java)
        presenter.onMessageReceived(event, LiveShowManager.instance.getTalkUser())


    }

    /**
     * 收到自定义表情
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun messageEvent(event: FreeGiftEvent) {
        LogUtil.info("live_msg", "收到表情包消息" + event)
        val uId = event.getFromId()
        val user = LiveShowManager.instance.getTalkUser()

        // The effect plays only when the sender id matches the talk user's ry id. With no talk
        // user, the id is compared with null.
        if (uId == user?.getRyId()) {
            val imFreeGiftBean = event.getGift()
            imFreeGiftBean?.effectUrl?.let {
                val presenter: SvgaPlayPresenter = findPresenter(SvgaPlayPresenter::class.java)
                presenter.loadSvga(it)
            }

        }
    }

    override fun showMessageData(messageData: FaceVideo2Contract.MessageData) {
        conversation_view?.addMessage(messageData)
    }

    override fun initPresenters() {
        // The main presenter is set up first. The two presenters added below are the ones every
        // findPresenter call in this class looks up.
        super.initPresenters()
        //聊天消息P层Message
        addPresenter(VideoMsgPresenter())
        addPresenter(SvgaPlayPresenter())
    }

    override fun onTimeout(time: Long) {

    }

    /**
     * The master sees their own group and the tip timer. A guest instead sees the master's avatar
     * and remark name, and the avatar view is reset before loading.
     */
    override fun showFollowState(isMaster: Boolean, userBase: UserBase) {
        if (isMaster) {
            master_group.visibility = View.VISIBLE
            guest_group.visibility = View.GONE
            guest_tip_time.visibility = View.VISIBLE
        } else {
            master_group.visibility = View.GONE
            guest_group.visibility = View.VISIBLE
            guest_tip_time.visibility = View.GONE
            face_image_view.reset()
            face_image_view.loadImage(userBase.avatar)
            master_name.text = userBase.showRemarkName
        }

    }

    override fun showCoinCount(count: Int) {
        // Adds to the shared coin total. For example, a total of 10 with count 3 becomes 13, and
        // the coin view shows +3.
        LiveShowManager.instance.setCoinCount(LiveShowManager.instance.getCoinCount() + count)
        video_coin_view.setAddNum(count.toLong())
    }

    override fun dismissDialog() {

    }

    override fun showLoading() {
        LogUtil.debug("live_view", "")
        finish()
    }

    override fun onAnimationEnd() {
        animation_bg.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back does not finish the screen directly. It asks the presenter to close.
        presenter.close()
    }

    fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onBindMaster(view: View) {
        LogUtil.debug("live_view", view.toString())
        master_view.removeAllViews()
        master_view.addView(view)
    }

    /**
     * Both buttons finish the activity. OK first sends the user to the app settings through
     * PermissionHelper, which is the only route left once the system request has been answered.
     */
    private fun showPermissionTips() {
        val permissionHelper = PermissionHelper(this)
        val builder = TipsDialog.builder()
        builder.setTitleRes(R.string.common_permission_request_title)
        builder.setContent(permissionHelper.getPermissionTip(
                Manifest.permission_group.STORAGE,
                Manifest.permission_group.CAMERA,
                Manifest.permission_group.MICROPHONE
        ))
        builder.setOkTextRes(R.string.common_confirm)
        builder.setShowCancel(true)
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, view: View): Boolean {
                permissionHelper.openSettings(dialog)
                finish()
                return false
            }
        })
        builder.setCancelListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, view: View): Boolean {
                finish()
                return false
            }
        })
        builder.build(this).show()
    }

    /**
     * The first call, from onCreate, requests permissions on Android M and later. The result
     * callback passes false, so a second denial leads to the tips dialog instead of another
     * request. Below M, missing permissions go straight to the tips dialog.
     */
    private fun checkPermissions(requestPermissions: Boolean = true) {
        if (!permissionCheck()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermissions) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA), 0)
            } else {
                showPermissionTips()
            }
        } else {
            presenter.start()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenMode(3)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)    //防止截屏

        setContentView(R.layout.video_live_layout)
        EventBus.getDefault().register(this)
        // With an immersive status bar, the navigation spacer is sized to the bar's height so
        // content starts below it.
        if (StatusBarUtil.isImmersive(this)) {
            val barHeight = StatusBarUtil.getStatusBarHeight(this)
            navigation.layoutParams.height = barHeight
        }
        // If there are no lookers, the count stays 0 and stays hidden. Only the anchor sees it
        // from the start.
        LiveShowManager.instance.getLookers()?.let {
            this.watchingNum = it.number
            if (LiveShowManager.instance.isAnchor()) {
                watching_tv.visibility = View.VISIBLE
                watching_num.visibility = View.VISIBLE
                watching_num.text = watchingNum.toString()
            }

        }

        // Runs after the layout is set and EventBus is registered, so presenter.start() can reach
        // the views and events.
        checkPermissions()

        face_image_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.debug("PrivateRoom", "click")
            }

        })

        // The gift message is sent only when there is a talk user. The gift's effect animation is
        // played locally in either case.
        emoji_view?.setOnGiftClickListener { giftBean ->
            LiveShowManager.instance.getTalkUser()?.let {
                val presenter = findPresenter(VideoMsgPresenter::class.java)
                presenter.sendGiftMessage(
                        it.getRyId(),
                        it,
                        giftBean.giftUrl,
                        giftBean.effectUrl)
            }
            val presenter = findPresenter(SvgaPlayPresenter::class.java)

            presenter.loadSvga(giftBean.effectUrl)



        }


        // True for users who are not MCN users. bindActions gets this flag together with false.
        val linkMicDialogs = !UserManager.getInstance().userInfo.isMcnUser

        // The three lambdas open the text keyboard, the room gift page and the recharge dialog,
        // the last after logging an analytics event.
        conversation_view?.bindActions(
                {
                    keyBoard.showDialog(supportFragmentManager)
                },
                {
                    val room = LiveShowManager.instance.getRoomInfo()
                    // If the room or its id is null, nothing opens. Otherwise the gift page gets
                    // the room id, gift type 8 and the talk user.
                    val roomId = room?.roomId?.toInt()
                    if (roomId != null) {
                        val postcard = ARouter.getInstance().build("/message/nightclubroom/gift")
                        postcard.withInt("gift_type", 8)
                        postcard.withInt("room_id", roomId)
                        postcard.withParcelable("gift_user_type",LiveShowManager.instance.getTalkUser())
                        postcard.navigation(this)
                    }
                },

                {
                    Analytics.getInstance().logEvent("709")
                    openRecharge()
                },
                linkMicDialogs, false)

        iv_beanuty_status.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (beautyEnable) {
                    VoiceEngineManager.getInstance().disableBeauty()
                    iv_beanuty_status.setImageResource(R.mipmap.ic_beauty_on)
                    beautyEnable = false
                } else {
                    VoiceEngineManager.getInstance().enableBeauty()
                    iv_beanuty_status.setImageResource(R.mipmap.ic_beauty_off)
                    beautyEnable = true                }
            }
        })
        video_coin_view.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                presenter.loadCoinRecord()
            }
        })
        title_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                presenter.close()

            }
        })
        // The loaded gifts come back through showGiftList into emoji_view.
        findPresenter(VideoMsgPresenter::class.java).loadGiftList(7)

    }


    /**
     * The same 53 is passed to the recharge dialog as an int and to RoomPayListDialog as a string.
     * Picking a product opens the pay list for it.
     */
    private fun openRecharge() {
        RechargeDiamondsDialog.show(supportFragmentManager,
                53,
                LiveShowManager.instance.getPayInfo(),
                object : RechargeDiamondsDialog.IRecharge {
                    override fun onProductSelected(productInfo: ProductInfo) {
                        val dialog = RoomPayListDialog(productInfo, 53.toString())
                        dialog.showDialog(supportFragmentManager)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // The presenter is told the screen is in the foreground on resume and not in the
        // foreground on stop.
        presenter.setForeground(true)
    }

    override fun onStop() {
        super.onStop()
        presenter.setForeground(false)
    }

    override fun onDestroy() {
        // The presenter is released before super.onDestroy, and EventBus is unregistered after it
        // so the subscribers stop getting events.
        presenter?.release()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.info("videoclub_perm", "权限回调了")
        // Whatever the result, the check runs again without a new request. A grant leads to
        // presenter.start(), and a denial leads to the tips dialog.
        checkPermissions(false)
    }
    /**
     * Moves the count by a random amount, up when randomInt returns 1 and down otherwise. A result
     * of zero or below is reset to 2. For example, 3 minus 4 is -1, so the label shows 2.
     */
    private fun updateWatchingNum() {

        val isAdd = StringUtil.randomInt(1, 2)
        val addValue = StringUtil.randomInt(1, 4)

        if (isAdd == 1) {
            watchingNum += addValue
        } else {
            watchingNum -= addValue
        }

        if (watchingNum <= 0) {
            watchingNum = 2
        }

        watching_num.text = watchingNum.toString()

    }


    /**
     * Created on first use, when the keyboard action opens it. Without a talk user, the typed text
     * is only added to the local conversation as an outgoing message from the owner. With one, it
     * goes through VideoMsgPresenter to that user's ry id.
     */
    private val keyBoard by lazy {
        FaceVideo2KeyBoard { text ->

            if (LiveShowManager.instance.getTalkUser() == null) {
                val user = User.createOwner()
                val outMsgData = FaceVideo2Contract.MessageData(
                        0,
                        1,
                        msgOut = FaceVideo2Contract.MessageOut(user, text.toString()))

                conversation_view?.addMessage(outMsgData)
            } else {
                LiveShowManager.instance.getTalkUser()?.let { user ->
                    val presenter = findPresenter(VideoMsgPresenter::class.java)
                    presenter?.sendTextMessage(text.toString(), user.getRyId(), user)
                }
            }

        }
    }
}
