/*
 * Shows a contact's profile screen and reacts to callbacks from its presenters. onCreate inflates
 * the layout and passes the launching intent to handleIntent. The presenter then calls
 * onUserUpdate, which binds the profile, sets up buttons and menus, and requests gifts and, for a
 * live user, the live room. The user and liveRoomInfo fields carry state between these callbacks:
 * showLive stores the room, onLiveEnded and onLiveOffline clear it, and the call button and live
 * view read it to start a balance check through CallPresenter. Call type 0 adds the toolbar
 * actions, and call type 1 makes any error close the screen.
 */
package vchat.contacts.detail

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.contacts_detail_activity.*

import vchat.common.analytics.Analytics
import vchat.common.call.CallContract
import vchat.common.call.CallPresenter
import vchat.common.constant.Values
import vchat.common.entity.LiveRoomInfo
import vchat.common.entity.ProductInfo
import vchat.common.entity.ReceiveGift
import vchat.common.greendao.im.ImCallMessageBean
import vchat.common.greendao.user.User
import vchat.common.manager.UserManager
import vchat.common.presenter.CountDownContract
import vchat.common.presenter.CountDownPresenter
import vchat.common.util.TagUtils
import vchat.common.widget.CommonToast
import vchat.common.widget.ListMenu
import vchat.common.widget.customview.LiveVideoView
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.RechargeDiamondsDialog
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.R
import vchat.contacts.widget.UserReceiveGiftsView

/**
 * Registers the activity with ARouter under "/contacts/detail", so other screens open it by
 * building that path.
 */
@Route(path = "/contacts/detail")
class ContactDetailActivity : AbsContactDetailActivity<ContactsDetailContract.Presenter>(),
    ContactsDetailContract.View, CountDownContract.View, CallContract.View {
    /**
     * Holds the last user passed to onUserUpdate and stays null until then, so showLive shows
     * nothing and the live-status setters do nothing before the first update.
     */
    private var user: User? = null
    /**
     * Holds the room from the latest showLive. onLiveEnded and onLiveOffline set it back to null,
     * and the call button starts a room balance check only while it is non-null.
     */
    private var liveRoomInfo: LiveRoomInfo? = null

    override fun createPresenter(): ContactsDetailContract.Presenter? = ContactsDetailPresenter()


    /**
     * The call button reads this at tap time, not at bind time, so it sees the room as it stands
     * after any showLive or live-ending callback.
     */
    fun getLiveRoomInfo(): LiveRoomInfo? {
        return liveRoomInfo
    }

    override fun showChargeDialog(type: ImCallMessageBean.CallType?) {

    }

    /**
     * Shows the insufficient-diamond toast and then the recharge dialog with the given diamonds.
     * Picking a product opens a payment list dialog for it, and the same constant 66 goes to both
     * dialogs, once as a number and once as a string.
     */
    override fun showRechargeDialog(diamonds: Long) {
        CommonToast.show(getString(R.string.diamond_insufficent))
        RechargeDiamondsDialog.show(
                supportFragmentManager,
                66,
                diamonds,
                object : RechargeDiamondsDialog.IRecharge {
                    override fun onProductSelected(info: ProductInfo) {
                        val dialog = RoomPayListDialog(info, 66.toString())
                        dialog.showDialog(supportFragmentManager)
                    }
                })
    }

    /**
     * The room is stored even when no user is bound yet. The view is made visible and the stream
     * started only once user is non-null, and the user's thumbnail avatar and remark name are
     * passed to playStream.
     */
    override fun showLive(info: LiveRoomInfo) {
        liveRoomInfo = info
        user?.let {
            live_view?.visibility = View.VISIBLE
            live_view?.getLiveVideoView()
                ?.playStream(info.videoStreamUrl, it.thumbnailAvatar, it.showRemarkName)
            live_view?.getLiveVideoView()?.setStatus(it.liveStatus)
            live_view?.updateValues(info.price, info.roomId)
            live_view?.getLiveVideoView()
                ?.setPlayListener(object : LiveVideoView.Listener {
                    // Each time the player reports a connection, the countdown presenter is
                    // started with 15. This relies on CountDownPresenter having been added in
                    // initPresenters.
                    override fun onConnected() {
                        findPresenter(CountDownPresenter::class.java).startCountDown(15)
                    }
                })
        }
    }

    /**
     * Sets status 2 on both the cached user and the player and drops the room. Later call-button
     * taps then take the conversation route instead of the balance check, because that check needs
     * a non-null room.
     */
    fun onLiveEnded() {
        user?.setLiveStatus(2)
        liveRoomInfo = null
        live_view?.getLiveVideoView()?.setStatus(2)
    }

    /**
     * Unlike onLiveEnded, this hides the whole live view, sets the user's status to 0 and resets
     * the head view's live status.
     */
    override fun onLiveOffline() {
        live_view?.visibility = View.GONE
        user?.setLiveStatus(0)
        liveRoomInfo = null
        head.resetLiveStatus()
    }

    /**
     * Used by the error view's retry button and delegates to the base class's reload.
     */
    fun onRefresh() {
        reload()
    }

    /**
     * A non-empty list switches the view to mode false and sets the data. An empty list only sets
     * mode true, which is also the mode each onUserUpdate sets before it calls loadGifts.
     */
    override fun showReceiveGifts(gifts: List<ReceiveGift>) {
        if (gifts.isNotEmpty()) {
            receive_gifts_layout.setMode(false)
            receive_gifts_layout.setData(gifts)
        } else {
            receive_gifts_layout.setMode(true)
        }
    }

    override fun stopLiveVideo() {
        live_view?.getLiveVideoView()?.showInviting()
    }

    /**
     * Runs for every user load and rebinds each view. setOnClickListener replaces the previous
     * handler, so repeated updates don't stack listeners. target and user are the same object, so
     * status changes made through user later are seen by listeners that captured target.
     */
    override fun onUserUpdate(item: ContactsDetailContract.Item) {
        val target = item.user
        user = item.user
        bindUserInfo(target)
        voice_btn.visibility = View.VISIBLE
        title_bar.toolbar.setTitleText(target.showRemarkName)
        page.setUser(target)
        country_name.text = item.country?.name
        sex_text_view.text = target.age.toString()
        // Sex 1 picks the male icon and 2 the female icon. Any other value gives 0, which sets no
        // start drawable.
        val id = when (target.sex) {
            1 -> {
                R.mipmap.detail_sex_male
            }
            2 -> {
                R.mipmap.detail_sex_female
            }
            else -> {
                0
            }
        }
        sex_text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
        id_view.text = getString(R.string.contact_detail_id, target.nick_id)
        block_image.visibility = if (target.isBlock) View.VISIBLE else View.GONE
        my_level_view.setMyLevel(target.level)
        if (target.isVip) {
            view_vip_logo.visibility = View.VISIBLE
        }
        head.setOnlineUser(target)
        // Opens the header preview and passes the avatar as both "url" and "Thumbnail".
        head.setOnClickListener {
            val postcard = ARouter.getInstance().build("/contacts/headerpreview")
            postcard.withString("url", target.avatar).withString("Thumbnail", target.avatar)
            postcard.navigation(this@ContactDetailActivity)
        }
        name.text = target.showRemarkName
        name.setUser(target, 0xFF212121.toInt())
        signature.text = target.signOrDefault
        // Opens the gift route for a result with request code 10001. The receive-gifts listener
        // further down repeats the same navigation.
        val giftClick = {
            val postcard = ARouter.getInstance().build("/message/gift")
            postcard.withParcelable("user_base", target)
            postcard.navigation(this@ContactDetailActivity, 10001)
        }
        gift.setOnClickListener { giftClick() }

        // Logs analytics event "313" with the user id as a string, then opens the conversation
        // keyed by ryId.
        val messageClick = {
            Analytics.getInstance().logEvent("313", mapOf("uid" to target.userId.toString()))
            val postcard = ARouter.getInstance().build("/message/conversation/detail")
            postcard.withString("targetId", target.ryId).withInt("type", Values.CONVERSATION_TYPE)
            postcard.navigation(this@ContactDetailActivity)
        }
        message.setOnClickListener { messageClick() }

        // splitTags may return null, and null or empty hides both the label and the layout.
        // Otherwise the old tag views are removed first, so a rebind doesn't duplicate them, and
        // one inflated TextView is added per interest in order.
        val interests = TagUtils.splitTags(target.interests)
        if (interests == null || interests.isEmpty()) {
            tag_tip.visibility = View.GONE
            tag_layout.visibility = View.GONE
        } else {
            tag_tip.visibility = View.VISIBLE
            tag_layout.visibility = View.VISIBLE
            tag_layout.removeAllViews()
            for (i in interests.indices) {
                val textView = View.inflate(this, R.layout.user_detail_tag_text, null) as TextView
                textView.text = interests[i]
                tag_layout.addView(textView)
            }
        }

        // A live user with a stored room gets a balance check for that room's id and price.
        // Otherwise the conversation opens with need_auto_callvideo set to true.
        voice_btn.setOnClickListener {
            if (target.isLive && getLiveRoomInfo() != null) {
                val presenter = findPresenter(CallPresenter::class.java)
                presenter.requestVipBalanceCheck(getLiveRoomInfo()!!.roomId, getLiveRoomInfo()!!.price)
            } else {
                val postcard = ARouter.getInstance().build("/message/conversation/detail")
                postcard.withString("targetId", item.user.ryId)
                        .withInt("type", Values.CONVERSATION_TYPE)
                        .withBoolean("need_auto_callvideo", true)
                postcard.navigation(this)
            }
        }

        // The voice item is optional, and the chat tag layout is shown only when it is present.
        val voice = item.voice
        if (voice != null) {
            chat_tag_layout.visibility = View.VISIBLE
            chat_tag_layout.setData(voice)
        } else {
            chat_tag_layout.visibility = View.GONE
        }

        // Only call type 0 gets the toolbar actions. Any other value hides the whole right layout.
        if (getCallType() == 0) {
            val u = UserManager.getInstance().userInfo
            // When the signed-in user's isMcnUser flag is set, a third toolbar image is shown that
            // uploads the log for the viewed user's id.
            if (u.isMcnUser) {
                title_bar.toolbar.rightImage3.visibility = View.VISIBLE
                title_bar.toolbar.rightImage3.setImageResource(R.mipmap.user_log_upload_img)
                title_bar.toolbar.rightImage3.setOnClickListener {
                    presenter.uploadUserLog(target.userId)
                }
            }

            // For friends the add-friend image is hidden. Otherwise it gets the add-friend icon
            // and calls presenter.addFriend.
            if (target.isOwnerFriend) {
                title_bar.toolbar.rightImage2.visibility = View.GONE
            } else {
                title_bar.toolbar.setRightImage2(R.mipmap.detail_ic_add_friend)
                title_bar.toolbar.rightImage2.setOnClickListener {
                    presenter.addFriend()
                }
            }

            title_bar.toolbar.setRightImage1(R.mipmap.contact_detail_right_more)

            // The menu is rebuilt on each tap from target's state at that moment. It holds exactly
            // one of block or unblock, plus delete-friend for friends. Block and delete first ask
            // for confirmation in a TipsDialog, while unblock runs right away.
            title_bar.toolbar.setOnRightImage1ClickListener {
                val listMenuBuilder = ListMenu.builder()
                if (!target.isBlock) {
                    listMenuBuilder.addItem(
                        ListMenu.Item(
                            R.string.contacts_detail_more_block,
                            ListMenu.OnClickListener { dialog ->
                                dialog.dismiss()
                                val builder = TipsDialog.builder()
                                builder.setTitleRes(R.string.contacts_detail_more_block)
                                builder.setOkListener(DialogBtnListener<TipsDialog> { _, _ ->
                                    presenter.blockUser()
                                    false
                                })
                                builder.build(this@ContactDetailActivity).show()
                            }
                        )
                    )
                } else {
                    listMenuBuilder.addItem(
                        ListMenu.Item(
                            R.string.contacts_detail_more_unblock,
                            ListMenu.OnClickListener { dialog ->
                                dialog.dismiss()
                                presenter.unblockUser()
                            }
                        ))
                }
                if (target.isOwnerFriend) {
                    listMenuBuilder.addItem(
                        ListMenu.Item(
                            R.string.contacts_detail_more_delFriend,
                            ListMenu.OnClickListener { dialog ->
                                dialog.dismiss()
                                val builder = TipsDialog.builder()
                                builder.setTitleRes(R.string.contacts_detail_friend_del_title)
                                builder.setContent(
                                    getString(
                                        R.string.contacts_detail_friend_del_summary,
                                        target.showRemarkName
                                    )
                                )
                                builder.setOkListener(DialogBtnListener<TipsDialog> { _, _ ->
                                    presenter.deleteFriend()
                                    false
                                })
                                builder.build(this@ContactDetailActivity).show()
                            }
                        )
                    )
                }
                // The popup is anchored to rightImage1 with end|top gravity. Its x offset is 40dp
                // converted to pixels and its y offset is the image's bottom coordinate.
                val window = listMenuBuilder.build(this@ContactDetailActivity)
                window.showAtLocation(
                    title_bar.toolbar.rightImage1, Gravity.END or Gravity.TOP,
                    DensityUtil.dip2px(this@ContactDetailActivity, 40f),
                    title_bar.toolbar.rightImage1.bottom
                )
            }
            title_bar.toolbar.rightLayout.visibility = View.VISIBLE
        } else {
            title_bar.toolbar.rightLayout.visibility = View.GONE
        }
        receive_gifts_layout.setMode(true)
        receive_gifts_layout.setListener(object : UserReceiveGiftsView.IGiftSend {
            override fun onSendGift() {
                val postcard = ARouter.getInstance().build("/message/gift")
                postcard.withParcelable("user_base", target)
                postcard.navigation(this@ContactDetailActivity, 10001)
            }
        })
        // The received gifts are loaded on every user update.
        presenter.loadGifts()
        // The live room is requested only for live users, and its result comes back through
        // showLive.
        if (target.isLive) {
            presenter.loadLiveRoom()
        }
        // The live view's own video action runs the same balance check as the call button, logs
        // event "714", and uses the price and roomId the view got from updateValues in showLive.
        live_view?.setToVideoListener { price: Long, roomId: Long ->
            LogUtil.warn("alex_live", "toVideo")
            Analytics.getInstance().logEvent("714")
            findPresenter(CallPresenter::class.java)
                .requestVipBalanceCheck(roomId, price)
        }
    }

    /**
     * Both presenters are registered before super.initPresenters(). findPresenter(...) returns null
     * for a missing presenter, and the calls made on its results would then throw.
     */
    override fun initPresenters() {
        addPresenter(CountDownPresenter())
        addPresenter(CallPresenter())
        super.initPresenters()
    }

    /**
     * The retry button hides the error view, shows the content group and reloads. The launching
     * intent goes to handleIntent with true as the second argument.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_detail_activity)
        error_view.btn.setOnClickListener {
            error_view.visibility = View.GONE
            group.visibility = View.VISIBLE
            onRefresh()
        }
        val intent = intent
        handleIntent(intent, true)
    }

    /**
     * Stops the player after the base class has finished its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        live_view?.getLiveVideoView()?.stopVideo()
    }

    /**
     * Only calls super and does not pass the new intent to handleIntent, so the screen keeps its
     * current contact.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * With call type 1 any error finishes the activity. Otherwise the call button and content
     * group are hidden, the error view with its retry button is shown, and the error type and
     * message are passed to presenter.onVoiceResult.
     */
    override fun showError(errorType: Long?, msg: String?) {
        LogUtil.warn("sam", getCallType().toString() + " " + errorType + " " + msg)
        if (getCallType() == 1) {
            finish()
            return
        }
        voice_btn.visibility = View.GONE
        group.visibility = View.GONE
        error_view.visibility = View.VISIBLE
        presenter.onVoiceResult(errorType, msg)
    }
}
