/*
 * Runs a one-to-one chat screen. parseIntent reads the peer's targetId and any pending gift, text
 * or auto video call. prepareUserInfo loads the contact, and onContactInfoLoaded fills the toolbar
 * and, on first load, starts status polling, the charge-info request and the live-room check. Each
 * charge-info response drives the free-message banner and the control panel, and sends the
 * intent's pending gift and text once. Calls pass through startCall, which is gated by a 1500 ms
 * cooldown and routed either to a live-room balance check or to CallPresenter. EventBus handlers
 * on the main thread re-request charge, friend or invite state, or close the screen when the
 * contact changes.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.LogUtil;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.common.analytics.Analytics;
import vchat.common.call.CallContract;
import vchat.common.call.CallPresenter;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.event.ContactsChangeEvent;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.InVoiceRoomHintEvent;
import vchat.common.event.InviteUserChangeEvent;
import vchat.common.event.NessageBtnRequestedEvent;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.UserBeFriendEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.UserChargeInfoChangeEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.ContactUpdateManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MessageDiamondManager;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.mvp.ForegroundView;
import vchat.common.player.SvgaPlayPresenter;
import vchat.common.player.SvgaPlayerContract;
import vchat.common.player.SvgaQueuePlayer;
import vchat.common.presenter.CountDownContract;
import vchat.common.presenter.CountDownPresenter;
import vchat.common.provider.contacts.BeFriendPresenter;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.AddFriendDialog;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.MsgToVipDialog;
import vchat.common.widget.dialog.NoFreeMessageDialog;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.common.widget.dialog.TipsDialog;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.PrivateConversationPresenterImpl;
import vchat.faceme.message.view.iv.IPrivateConView;
import vchat.faceme.message.view.iv.ISendGift;

/**
 * Path that ARouter navigation uses to open this screen.
 */
@Route(path = "/message/conversation/detail")
public class PrivateConversationActivity extends ConversationActivity<PrivateConversationPresenterImpl> implements IPrivateConView, ForegroundView, ISendGift, SvgaPlayerContract.View, CallContract.View, CountDownContract.View {

    /**
     * Set in onContactInfoLoaded and null until then; isLiveUser, isSystemUser and
     * getContactUserBase check for null before using it.
     */
    User contactUser;

    ConstraintLayout freeMessageLayout;

    AppCompatTextView freeMessageTitle;
    AppCompatTextView freeMessageCount;
    AppCompatButton subscribeButton;
    /**
     * Created in bindViews and attached to the window only while an animation plays;
     * removeSvgaView detaches it when an animation finishes and on destroy.
     */
    SvgaQueuePlayer svgaQueuePlayer;

    /**
     * Read from the "key_gift" extra only when need_auto_send_gift is set, then sent once from
     * onChargeInfoUpdated.
     */
    GiftBean pendingGift;

    /**
     * Text from the "conversation_message" extra; sent after the first charge info arrives, then
     * nulled so it is not sent again.
     */
    private String pendingMessageText;
    /**
     * Last value passed to onChargeInfoUpdated, handed to CallPresenter and MsgToVipDialog;
     * getChargeInfo returns the presenter's copy instead, and updateChargeInfoEvent updates only
     * that copy.
     */
    private ChargeInfo chargeInfo;

    /**
     * Set by onLiveRoomLoaded and cleared by onLiveEnded and onLiveStopped; while it is set and
     * the contact is live, startCall goes to the room balance check.
     */
    LiveRoomInfo liveRoomInfo;
    /**
     * Consumed once in onInviteAccepted, which clears it whether or not the call starts.
     */
    boolean needAutoCallVideo = false;
    boolean needAutoSendGift = false;

    /**
     * Turned false by startCallCooldown for 1500 ms; startCall returns at once while it is false.
     */
    boolean callAllowed = true;
    /** The chat had messages when it opened. */
    boolean hasHistoryMessages = false;
    /** A reply check waits for this user's first message. */
    boolean needReplyCheck = false;
    /**
     * Compares the contact's sex with the logged-in user's in onContactInfoLoaded; checkReply is
     * only called when this is true.
     */
    boolean isOppositeSex = false;

    /** A chat with history needs no greeting; the reply check waits for this user's next message. */
    private void handleExistingMessages() {
        hideSayHello();
        needReplyCheck = true;
    }

    private void refreshMessages() {
        // Rebinds every row rather than a single position.
        adapter.notifyDataSetChanged();
    }

    private void onIntentParsed() {
        notifyEnterConversation();
    }

    /**
     * The messages load once the contact is known; the greeting shows until they turn out to have history.
     */
    private void updateContactViews() {
        // Only while firstLoad holds are the greeting shown and messages reloaded; later contact
        // refreshes, such as from userChangeEvent, only update the header views.
        if (firstLoad) {
            if (!isSystemUser()) {
                sayHelloLayout.setVisibility(View.VISIBLE);
                sayHelloText.setVisibility(View.VISIBLE);
            }
            reloadMessages();
        }
    }
    /**
     * isFriend and isOwnerFriend both give mode 2, which hides the add-friend view; anything else
     * gives mode 1, which shows it. Call buttons are re-enabled in every case.
     */
    private void updateFriendState(){
        if(null != contactUser && contactUser.isFriend()){
            setToolBarMode(2);
        } else if(null != contactUser && contactUser.isOwnerFriend()){
            setToolBarMode(2);
        } else {
            setToolBarMode(1);
        }
        controlPanel.setCallButtonsEnabled(true);
    }
    private void startCallCooldown() {
        callAllowed = false;
        // A no-argument Handler posts to the current thread's looper, so the flag resets on the UI
        // thread. A call started at time t blocks further taps until t + 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callAllowed = true;
            }
        }, 1500);
    }
    /**
     * Shown only for a non-VIP whose diamonds are below the per-message charge, e.g. 5 diamonds
     * against a charge of 10. Inside that case a free count of 3 shows the free-message title
     * followed by 3; a count of 0 with the free chance used shows the used-up title; a count of 0
     * with the chance unused hides the banner again. Null, VIP or enough diamonds hide it.
     */
    private void updateFreeMessageBanner(ChargeInfo chargeInfo) {
        final boolean isFree = MessageDiamondManager.isFreeChanceUsed();

        if (chargeInfo != null && !chargeInfo.isVip() && chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()){
             freeMessageLayout.setVisibility(View.VISIBLE);
            if (chargeInfo.getFreeMessageCount() > 0) {
                freeMessageTitle.setText(getString(R.string.my_free_message) + " " + String.valueOf(chargeInfo.getFreeMessageCount()));
            } else if (isFree){
                freeMessageTitle.setText(getString(R.string.free_chance_useup));
            } else {
                freeMessageLayout.setVisibility(View.GONE);
            }
            // Reassigned on every shown update; the button opens the VIP web page from the config.
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalH5Provider.getInstance().openWebPage(PrivateConversationActivity.this, ConfigManager.getInstance().getConfig().h5.become_vip, "19");
                }
            });
        } else {
            freeMessageLayout.setVisibility(View.GONE);
        }

    }
    private void initClickListeners() {
        // Called from bindViews after the base views are bound. Tapping the greeting sends the
        // presenter's greeting text.
        sayHelloText.setOnClickListener(view -> sendText(presenter.getGreetingText()));
        // The live panel's to-video action sends the room id and price it reports to the same
        // balance check that startCall uses for live contacts.
        liveVideoPanel.setToVideoListener((price, roomId) -> {
            LogUtil.info("tobias_live", "toVideo");
            Analytics.getInstance().logEvent("713");
            findPresenter(CallPresenter.class).requestVipBalanceCheck(roomId, price);
            return null;
        });
    }

    /**
     * Reached after a non-gift message is sent. onMessageSendSucceeded has just set
     * hasHistoryMessages to false, so in practice only needReplyCheck decides. The flag is cleared
     * first, so this runs once per pending check.
     */
    private void retryPendingRequest() {
        if (!hasHistoryMessages && needReplyCheck) {
            needReplyCheck = false;
            if (isOppositeSex)
                getPresenter().checkReply(messages, true);
        }
    }

    private void showInsufficientDialog(boolean isVideo) {
        // The extra from onActivityResult selects the video or the voice insufficient-balance
        // dialog.
        if (isVideo)
            MessageDiamondManager.showVideoCallInsufficient(this, vchat.common.R.string.videocall_insufficient_hint, "1");
        else
            MessageDiamondManager.showVoiceCallInsufficient(this, vchat.common.R.string.voicecall_insufficient_hint, "1");
    }

    @Override
    public void showRechargeDialog(long balance) {
        // Passes the balance on to the recharge dialog. Picking a product opens RoomPayListDialog
        // with the same 65 as a string.
        RechargeDiamondsDialog.Companion.show(getSupportFragmentManager(),
                65, balance,
                new RechargeDiamondsDialog.IRecharge() {
                    @Override
                    public void onProductSelected(@NotNull ProductInfo info) {
                        new RoomPayListDialog(info,
                                String.valueOf(65)).showDialog(
                                getSupportFragmentManager());
                    }
                });
    }

    /**
     * Checks run in order: cooldown, then system user or null target (nothing happens), then live
     * contact with a room, then a video or voice call. The cooldown starts only when CallPresenter
     * invokes onStart, not at tap time.
     */
    private void startCall(ImCallMessageBean.CallType callType, UserBase target) {
        if (!callAllowed) return; // 冷却期内直接忽略

        if (!isSystemUser() && target != null) {
            // This branch ignores callType, so both the voice and the video button of a live
            // contact go to the room balance check.
            if (isLiveUser() && liveRoomInfo != null) {
                findPresenter(CallPresenter.class).requestVipBalanceCheck(
                        liveRoomInfo.getRoomId(),
                        liveRoomInfo.getPrice()
                );
            } else {
                if (callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                    // The video call gets the activity's chargeInfo field, which is null before
                    // the first charge response.
                    findPresenter(CallPresenter.class).callVideo(
                            target,
                            chargeInfo,
                            new CallPresenter.ICallAction() {
                                @Override
                                public void onStart() {
                                    startCallCooldown(); // 启动冷却
                                }
                            }
                    );
                } else {
                    findPresenter(CallPresenter.class).callVoice(
                            target,
                            chargeInfo,
                            new CallPresenter.ICallAction() {
                                @Override
                                public void onStart() {
                                    startCallCooldown(); // 启动冷却
                                }
                            }
                    );
                }
            }
        }
    }
    private void showVideoMatchingTips() {
        // OK quits video matching through the presenter; cancel only closes the dialog.
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();

        builder.setTitle("");
        builder.setTitle(KlCore.getContext().getString(R.string.you_are_in_video_matching));
        builder.setOkTextRes(R.string.ok);
        builder.setCancelTextRes(R.string.no);

        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View which) {
                getPresenter().quitVideoMatch();
                return false;
            }
        });

        builder.build(this).show();
    }
    private boolean isLiveUser() {
        return contactUser != null && contactUser.isLive();
    }
    /**
     * True only after the contact has loaded and the system-user lookup by its uid finds an entry.
     */
    private boolean isSystemUser() {
        return (contactUser != null && User.getSystemUserByUid(contactUser.getUserId()) != null);
    }

    private void removeSvgaView(){
        // A non-null parent means the overlay is attached; WindowManager.removeView throws for a
        // view that is not attached.
        if (svgaQueuePlayer.getParent() != null){
            getWindowManager().removeView(svgaQueuePlayer);
        }
    }
    /**
     * Called after loadContactInfo and again on every refresh from prepareUserInfo. The one-time
     * requests and greeting setup depend on firstLoad; the header, click handlers and room query
     * are applied on every call.
     */
    @Override
    public void onContactInfoLoaded(User contactInfo) {
        LogUtil.info("mira_conversation", "get contactinfo success");

        contactUser = contactInfo;

        isOppositeSex = contactUser.getSex() != UserManager.getInstance().getUserInfo().getSex();

        // These requests run only on first load. The charge-info response is what flushes the
        // pending gift and text.
        if (firstLoad) {
            getPresenter().startStatusPolling();
            getPresenter().requestChargeInfo(contactUser.getUserId());


            getPresenter().checkLiveRoom(contactUser);
        }

        // The remark name drives both the title and the greeting text set below.
        titleView.setText(contactUser.getShowRemarkName());
        titleView.setUser(contactUser, ContextCompat.getColor(KlCore.getContext(),R.color.common_text_color_main));

        toolBar.getLeftTitleImage().setVisibility(View.VISIBLE);
        toolBar.getLeftTitleImage().setOnlineUser(contactUser);

        toolBar.getMyLevelView().setMyLevel(contactUser.getLevel());
        sayHelloText.setText(StringUtils.getString(R.string.say_hello_to, contactUser.getShowRemarkName()));

        // Blocked contacts get the block icon; otherwise the tip image is hidden, so a refresh
        // after unblocking clears it.
        if( contactUser.isBlock() ){
            toolBar.getLeftTipImage().setVisibility(View.VISIBLE);
            toolBar.getLeftTipImage().setImageResource(R.mipmap.block_icon);
        } else {
            toolBar.getLeftTipImage().setVisibility(View.GONE);
        }

        // Both the title and the avatar open the contact detail page for this user id.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard contactsDetail = ARouter.getInstance()
                        .build("/contacts/detail");
                contactsDetail.withLong("user_id", contactUser.getUserId());
                contactsDetail.navigation();
            }
        });
        toolBar.getLeftTitleImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Postcard contactsDetail = ARouter.getInstance()
                        .build("/contacts/detail");
                contactsDetail.withLong("user_id", contactUser.getUserId());
                contactsDetail.navigation();
            }
        });

        // The system type is set before initFreeMessage and adapter.setTargetInfo, so the adapter
        // receives the updated conversationType.
        if (isSystemUser())
            conversationType = Values.CONVERSATION_TYPE_SYSTEM;

        updateContactViews();
        initFreeMessage();
        adapter.setTargetInfo(contactInfo, conversationType);

        if (firstLoad) {
            // The contact manager is told about this contact only on first load.
            ContactUpdateManager.getInstance().updateContact(contactUser, null);
        }
        // The contact's room is queried on every contact load, not just the first.
        presenter.queryUserRoom(
                (int) contactUser.getUserId()
        );
    }

    @Override
    public void showChargeDialog(ImCallMessageBean.CallType callType) {
        // Nothing shows until the contact has loaded. Confirming applies for friendship with the
        // same arguments as the toolbar add-friend button.
        if (contactUser != null) {
            new AddFriendDialog(contactUser,
                    callType,
                    () -> findPresenter(BeFriendPresenter.class).applyFriend(
                            contactUser.getUserId(), null, 4
                    )
            )
                    .showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onVoiceCallClick() {
        startCall(ImCallMessageBean.CallType.CALL_VOICE, contactUser);
    }

    @Override
    public void hideControlPanel() {
        // Guarded because the panel may not be bound yet.
        if (controlPanel != null) controlPanel.hideBottomContainer();
    }

    /**
     * Existing history is handled once here, and checkReply then receives false, so the reply
     * check waits for this user's next message.
     */
    @Override
    void onFirstLoadComplete() {
        // Unsent messages are removed before the history check, so that check sees the pruned
        // list.
        getPresenter().removeUnsentMessages(conversationType, messages);

        hasHistoryMessages = getPresenter().checkHistoryMessages(messages);
        if (hasHistoryMessages) {
            handleExistingMessages();
        }

        // The second argument is true only when the chat opened with no history.
        if (isOppositeSex)
            getPresenter().checkReply(messages, !hasHistoryMessages);
    }

    @Override
    public void onPanelShown() {
        // The gift bar and the control panel are not visible together; onPanelHidden shows the bar
        // again.
        giftBar.setVisibility(View.GONE);
    }

    @Override
    public ChargeInfo getChargeInfo() {
        return getPresenter().getChargeInfo();
    }

    @Override
    public void parseIntent(Intent intent) {
        // Defaults to private; onContactInfoLoaded may switch it to system.
        conversationType = Values.CONVERSATION_TYPE_PRIVATE;

        if(intent != null){

            // The extra is tried first. The scheme URI's targetId parameter is used only when the
            // extra is empty.
            if (TextUtils.isEmpty(targetId = intent.getStringExtra("targetId")))
            {
                Uri uri = SchemeManager.getInstance().getSchemeUri(intent);
                if (uri != null) {
                    targetId = SchemeManager.getInstance().getParameter(uri, "targetId");
                }

            }
            // Opening a chat with one's own ryId closes the screen before any state is read.
            if (targetId.equals(UserManager.getInstance().getUserInfo().ryId))
            {
                finish();
                return;
            }
            // The flag is stored, and the gift read, in one step; the gift stays null when the
            // flag is false.
            if (needAutoSendGift  = intent.getBooleanExtra("need_auto_send_gift", false)){
                pendingGift = intent.getParcelableExtra("key_gift");
            }
            needAutoCallVideo    = intent.getBooleanExtra("need_auto_callvideo", false);

            intent.getBooleanExtra("needautoaddfriend", false);
            pendingMessageText   = intent.getStringExtra("conversation_message");

            onIntentParsed();
        }

    }

    @Override
    public void showCountAnimation(@NotNull SVGAVideoEntity videoEntity) {
        LogUtil.debug("mira_svga", "on svga get");
        if (svgaQueuePlayer.getParent() == null) {
            // Full-screen, transparent, and neither focusable nor touchable, so touches pass
            // through to the chat beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT
            );
            // Added only when not already attached, so a second animation reuses the same overlay.
            getWindowManager().addView(svgaQueuePlayer,params);
        }
        svgaQueuePlayer.play(videoEntity);
    }

    @Override
    Object getTargetInfo() {
        // Null until the contact has loaded.
        return contactUser;
    }

    @Override
    public void onCallRequested(UserBase callTarget, ImCallMessageBean.CallType callType) {
        // Calls the target supplied by the caller, which need not be contactUser.
        startCall(callType, callTarget);
    }

    @Override
    public void onUnreadCountChanged(int count) {
        adapter.setUnreadCount(count);
    }

    @Override
    public void prepareUserInfo() {
        // Friend state is requested by targetId, then the contact info. userChangeEvent reuses
        // this to refresh the contact.
        getPresenter().loadFriendState(targetId);

        LogUtil.info("mira_conversation", "start get contactinfo");
        getPresenter().loadContactInfo();
    }

    @Override
    public void updateEarliestSentTime() {
        super.updateEarliestSentTime();
    }

    @Override
    public void sendGiftMessage(String contactId, GiftBean giftBean) {
        //发送礼物消息
        if (!TextUtils.isEmpty(contactId) && targetId.equals(contactId)) {
            // Only gifts for this chat's targetId go through. The auto-send and the gift bar pass
            // the contact's ryId, so they send only when that equals targetId.
            getPresenter().sendGift(conversationType, targetId, getTargetInfo(), giftBean, adapter, recyclerView, messages);
        }
    }

    @Override
    public void onInsufficientDiamonds(long balance) {
        // A toast is shown first, then the recharge dialog with the reported balance.
        CommonToast.show(this.getString(R.string.diamond_insufficent1));
        showRechargeDialog(balance);
    }

    @Override
    void resetVoiceState() {
        // Shows a confirmation dialog; OK quits the voice room through the presenter.
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();

        builder.setTitle("");
        builder.setTitle(KlCore.getContext().getString(R.string.you_are_in_voice_room_quit));
        builder.setOkTextRes(R.string.ok);
        builder.setCancelTextRes(R.string.no);

        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View which) {
                getPresenter().quitVoiceRoom();
                return false;
            }
        });

        builder.build(this).show();
    }

    @Override
    public void playSvga(String url) {
        // Loading is delegated to SvgaPlayPresenter by URL.
        findPresenter(SvgaPlayPresenter.class).loadSvga(url);
    }

    @Override
    public void refreshItem(int position) {
        //刷新会话item
        super.refreshItem(position);
    }

    @Override
    public UserBase getContactUserBase() {
        return contactUser != null ? contactUser : null;
    }

    @Override
    public void onMessagesLoaded(List<DisplayMessage> result) {
        super.onMessagesLoaded(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserChargeInfoChange(UserChargeInfoChangeEvent event){
        // Events for other users are ignored. A match is handled like a fresh charge response, so
        // any pending gift or text is sent.
        if(event.getUserId() == contactUser.getUserId()){
            onChargeInfoUpdated(event.getChargeInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent event){
        // Any VIP change triggers a new charge-info request for this contact.
        getPresenter().requestChargeInfo(contactUser.getUserId());
    }

    @Override
    public void onChargeInfoUpdated(ChargeInfo info) {
        chargeInfo = info;
        updateFreeMessageBanner(info);
        // 设置充值信息
        controlPanel.setCharge(info);
        // The flag is cleared after sending, so later charge updates do not resend the gift.
        if (needAutoSendGift){
            sendGiftMessage(contactUser.getRyId(),pendingGift);
            needAutoSendGift = false;
        }
        if (!TextUtils.isEmpty(pendingMessageText)){
            sendText(pendingMessageText);
            pendingMessageText = null;
        }
        // Invite state is reloaded after every charge-info update.
        getPresenter().loadInviteState(contactUser.getUserId());
    }

    @Override
    void saveMessage(DisplayMessage msg) {
        LogUtil.info("tobias", "content==" + msg.getContent().toString());

        // The presenter decides whether the message belongs here. When it does, the list is
        // rebound and the gift bar that onNoReplyFromPeer showed is hidden.
        if (getPresenter().handleIncomingMessage(msg)) {
            refreshMessages();
            giftBar.hideWithFade();

            // The peer has replied, so the reply timer stops.
            getPresenter().stopReplyTimer();
        }
    }

    @Override
    public void onLiveEnded() {
        // 直播结束，仅更新视频流状态
        if (contactUser != null) {
            // Live status becomes 2 and the panel stays visible; onLiveStopped uses 0 and hides
            // the panel.
            contactUser.setLiveStatus(2);
        }
        liveRoomInfo = null;  // 清空当前直播间信息
        // 更新视频界面状态
        liveVideoPanel.getLiveVideoView().setStatus(2);
    }

    @Override
    public void addNewMessage(DisplayMessage result) {
        super.addNewMessage(result);
    }

    @Override
    void initFreeMessage() {
        // System chats hide the add-friend view and the second right toolbar image; others derive
        // them from friend state.
        if (isSystemUser()) {
            addFriendView.setVisibility(View.GONE);
            toolBar.getRightImage2().setVisibility(View.GONE);
        } else {
            updateFriendState();
        }
    }

    @Override
    public void onContactLoadFailed() {
        // The screen cannot work without the contact, so it shows a toast and closes.
        ToastUtil.show(this, getString(R.string.message_get_contact_failed));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addFriendRequestEvent(NessageBtnRequestedEvent event) {
        if (contactUser != null) {

            event.getFriendId();
            contactUser.getUserId();

        }
    }

    @Override
    public void onGiftsLoaded(ArrayList<GiftBean> giftBeans) {
        // Each gift picked from the bar goes to the contact's ryId through sendGiftMessage.
        giftBar.setListener(bean -> sendGiftMessage(contactUser.getRyId(), bean));

        giftBar.setData(giftBeans);
    }

    /**
     * The video call button starts a video call, and the voice call button (onVoiceCallClick)
     * starts a voice call.
     */
    @Override
    public void onVideoCallClick() {
        startCall(ImCallMessageBean.CallType.CALL_VIDEO, contactUser);
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
    }

    @Override
    public void setToolBarMode(int state) {

            // Mode 1 shows the add-friend view and sets its click handler, replacing the empty one
            // from initListeners; any other value hides it.
            if (1 == state) {
                addFriendView.setVisibility(View.VISIBLE);
                toolBar.setRightImage2(R.mipmap.message_add_friend_icon);
                addFriendView.setOnClickListener(view -> {
                    if (contactUser != null) {
                        findPresenter(BeFriendPresenter.class).applyFriend(contactUser.getUserId(), null, 4);
                    }
                });
            } else {
                addFriendView.setVisibility(View.GONE);
            }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void contactChagedEvent(ContactsChangeEvent event) {
        initFreeMessage();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showVipExpireDialog() {
        new VipExpireDialog(
                2).showDialog(getSupportFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void delFriendEvent(DeleteFriendEvent event) {
        // Only private chats react. The screen closes when the deleted user is this contact.
        if (conversationType != Values.CONVERSATION_TYPE_PRIVATE) {
            return;
        }
        long userId = event.getUserId();
        if (contactUser != null && userId == contactUser.getUserId()) {
            LogUtil.debug("mira_conversation", "我把对方删了");
            finish();
        }
    }

    @Override
    public void initToolBarActions() {
            LogUtil.info("tobias", "显示任务中心");
            // The task-center icon is shown and opens the task center page.
            toolBar.getRightImage1().setVisibility (View.VISIBLE );
            toolBar.setRightImage1(R.drawable.icon_task_center);
            toolBar.getRightImage1().setOnClickListener(view -> LocalH5Provider.getInstance().openTaskCenter(this, "", "3"));
    }

    @Override
    public void stopLiveVideo() {
        liveVideoPanel.getLiveVideoView().stopVideo();
    }

    @Override
    public void onInviteAccepted(InviteFriendBean info) {
        // Friend state is refreshed before the optional automatic video call.
        updateFriendState();
        // 确保 contactUser 已初始化
        if (contactUser != null && needAutoCallVideo) {
            // The automatic video call requested by the intent runs here once, if the contact has
            // loaded.
            startCall(ImCallMessageBean.CallType.CALL_VIDEO, contactUser);
        }
        needAutoCallVideo = false;
    }

    @Override
    public void showNoFreeMessageDialog(ChargeInfo chargeInfo) {
        // The dialog receives true while the free chance is still unused.
        new NoFreeMessageDialog(!MessageDiamondManager.isFreeChanceUsed()).showDialog(getSupportFragmentManager());
    }

    @Override
    boolean hasMoreMessages() {
        return false;
    }

    @Override
    void updateEmptyState(){

    }

    @Override
    void refreshUserInfo(Set<Long> contactUserIds){

    }

    @Override
    public void onNoReplyFromPeer() {
        LogUtil.info("tobias", "对方没有回消息");
        giftBar.showWithFade();
    }

    @Override
    public void showMsgToVipDialog() {
        // Uses the activity's chargeInfo field, which is null until the first onChargeInfoUpdated.
        new MsgToVipDialog(getContactUserBase(), chargeInfo).showDialog(getSupportFragmentManager());
    }
    @Override
    void initListeners() {
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRewardEvent(GetRewardEvent event) {
        // Any reward event triggers a new charge-info request for this contact.
        getPresenter().requestChargeInfo(contactUser.getUserId());
    }

    @Override
    protected void bindViews() {

        // The base views must be bound first, because initClickListeners uses sayHelloText and
        // liveVideoPanel.
        super.bindViews();
        freeMessageLayout = findViewById(R.id.free_message_layout);
        freeMessageTitle = findViewById(R.id.subcribetofree_title);
        freeMessageCount = findViewById(R.id.subcribetofree_count);
        subscribeButton = findViewById(R.id.subscribetofree_btn);

        svgaQueuePlayer = new SvgaQueuePlayer(this,null);
        // When an animation finishes, the overlay is detached from the window.
        svgaQueuePlayer.setCallBack(new SvgaQueuePlayer.CallBack() {
            @Override
            public void onFinish() {
                removeSvgaView();
            }
        });


        initClickListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inRoomHintEvent(InVoiceRoomHintEvent event ) {
        // The voice-room prompt takes precedence over the video-matching prompt; with neither
        // active nothing is shown.
        if (RoomManager.getInstance().isInRoom()){
            resetVoiceState();
        }
        else if (VideoMatchManager.getInstance().isMatching()){
            showVideoMatchingTips();
        }

    }

    @Override
    public void onMessageSendSucceeded(DisplayMessage msg) {
        LogUtil.info("tobias", "发送消息了");
        // After the user has sent something, the chat no longer counts as one that opened with
        // history.
        hasHistoryMessages = false;
        // A sent gift hides the gift bar and stops the reply timer; other messages may start the
        // pending reply check.
        if (msg.getContent() instanceof ImGiftBean) {
            clearMessageState();
        } else {
            retryPendingRequest();
        }
    }

    @Nullable
    @Override
    protected PrivateConversationPresenterImpl createPresenter() {
        // The model is created with this activity and handed to the presenter.
        MessageModleImpl model = new MessageModleImpl(this);
        return new PrivateConversationPresenterImpl(this, model);
    }

    @Override
    protected void initPresenters() {
        // The helper presenters are registered before the base registration runs. startCall,
        // setToolBarMode and onLiveRoomLoaded look them up by class through findPresenter.
        addPresenter(new BeFriendPresenter<>());
        addPresenter(new SvgaPlayPresenter());
        addPresenter(new CallPresenter());
        addPresenter(new CountDownPresenter());
        super.initPresenters();
    }

    /**
     * Does the same cleanup as a peer reply in saveMessage, without rebinding the list.
     */
    public void clearMessageState() {
        giftBar.hideWithFade();

        getPresenter().stopReplyTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 with RESULT_OK is handled. When the result asks for the
        // insufficient-balance dialog, is_video picks video (true) or voice (false, the default).
        if( requestCode == 10001 && resultCode == RESULT_OK ){
            if( data.getBooleanExtra("show_insufficitentdialog", false) ){
                showInsufficientDialog(data.getBooleanExtra("is_video", false));
            }
        }
    }

    /**
     * The animation overlay is detached before the base teardown. The reply timer and the live
     * video player are released after it.
     */
    @Override
    protected void onDestroy() {
        if (svgaQueuePlayer != null) {
            // The overlay lives in the window manager, not the layout, so it is detached here.
            removeSvgaView();
        }
        super.onDestroy();
        // The reply timer stops after the base teardown.
        getPresenter().stopReplyTimer();
        liveVideoPanel.getLiveVideoView().stopVideo();
    }

    @Override
    public void onAddFriendClicked() {
        if (contactUser != null) {
            // Only isFriend is checked here, while updateFriendState also accepts isOwnerFriend. A
            // non-friend gets an add request; a friend gets a toast.
            if (!contactUser.isFriend()) {
                findPresenter(BeFriendPresenter.class).addFriend(contactUser.getUserId(), 8);
            } else {
                CommonToast.show(getString(R.string.you_have_become_a_friend));
            }
        }
    }

    @Override
    public void updateMessageAt(DisplayMessage message, int position) {
        super.updateMessageAt(message, position);
    }

    @Override
    public void onLiveStopped() {
        // Status becomes 0, the panel is hidden and the avatar's live badge is reset.
        if (contactUser != null) {
            contactUser.setLiveStatus(0);
        }
        liveRoomInfo = null;  // 清空当前直播间信息
        // 隐藏视频界面并重置状态
        liveVideoPanel.setVisibility(View.GONE);
        toolBar.getLeftTitleImage().resetLiveStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendSayMsg(ConversationMsgEvent event) {
        // Sends into this chat without checking which user the event targets.
        sendText(event.getMessage());
    }

    @Override
    public void onPanelHidden() {
        giftBar.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChargeInfoEvent(UpdateChargeInfoEvent event) {
        // Matched by ryId. Only the presenter's charge info, the banner and the panel are updated:
        // the activity's chargeInfo field stays as it was, and pending gift and text are not sent.
        if (contactUser != null && contactUser.getRyId().equals(event.getRyId())) {
            getPresenter().setChargeInfo(event.getChargeInfo());
            updateFreeMessageBanner(event.getChargeInfo());
            // 设置充值信息
            controlPanel.setCharge(event.getChargeInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userChangeEvent(UserChangeEvent event) {
        // Private and system chats reload the contact when its id is among the changed users.
        if ((conversationType == Values.CONVERSATION_TYPE_PRIVATE || conversationType == Values.CONVERSATION_TYPE_SYSTEM) && contactUser != null) {
            if (event.getUserIds().contains(contactUser.getUserId())) {
                prepareUserInfo();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userDiffEvent(UserBeFriendEvent event) {
        // Only private chats with a loaded contact reload friend state, and only for this
        // contact's id.
        if (conversationType != Values.CONVERSATION_TYPE_PRIVATE || contactUser == null) {
            return;
        }

        LogUtil.debug("mira_invitefriend", "UserBeFriendEvent");

        if (event.getUserIds().contains(contactUser.getUserId())) {
            getPresenter().loadFriendState(targetId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInviteChangeEvent(InviteUserChangeEvent event) {
        // Only private chats reload invite state, and only when the set contains this contact.
        if (conversationType != Values.CONVERSATION_TYPE_PRIVATE) {
            return;
        }

        Set<Long> set = event.getUserIds();

        if (contactUser != null && set.contains(contactUser.getUserId())) {
            LogUtil.debug("mira_invitefriend", "userInviteChangeEvent");
            getPresenter().loadInviteState(contactUser.getUserId());
        }
    }

    @Override
    public boolean onSendText(String text) {
        // Returns the base sendText result to the caller.
        return sendText(text);
    }

    @Override
    public void onLiveRoomLoaded(LiveRoomInfo info) {
        // Stored even when null, which turns off the room route in startCall. The panel changes
        // only when both the info and the contact are present.
        this.liveRoomInfo = info;
        if (info != null && contactUser != null) {
            LogUtil.info("tobias_live", info.getVideoStreamUrl() + contactUser.getLiveStatus());
            liveVideoPanel.setVisibility(View.VISIBLE);
            liveVideoPanel.getLiveVideoView().playStream(info.getVideoStreamUrl(), contactUser.getAvatar(), contactUser.getShowRemarkName());
            liveVideoPanel.getLiveVideoView().setStatus(contactUser.getLiveStatus());
            liveVideoPanel.updateValues(info.getPrice(), info.getRoomId());
            // When playback starts, CountDownPresenter begins a countdown of 15.
            liveVideoPanel.getLiveVideoView().setPlayListener(() -> {
                findPresenter(CountDownPresenter.class).startCountDown(15);
            });
        }
    }

}
