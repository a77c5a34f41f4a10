/*
 * Drives a chat screen for one conversation, identified by targetId and conversationType, whose
 * list of DisplayMessage items is loaded, prepended page by page and appended to through the
 * presenter. Setup runs in a fixed order from onCreate through initAll: the intent is parsed,
 * views are bound, the toolbar and listeners are prepared, the activity registers on EventBus,
 * voice recording is wired and finally initConversation loads the list. Handlers for new,
 * recalled, sent and forwarded messages, emoji input and user-info changes run on the main thread
 * and change messages and adapter in place. Subclasses supply target details, toolbar behaviour,
 * empty-state handling and persistence through abstract hooks. Voice capture is gated by two
 * permission flags that onResume refreshes and a granted callback sets.
 */
package vchat.faceme.message.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.audio.AudioRecorderUtils;
import vchat.common.constant.CommonConstants;
import vchat.common.constant.Values;
import vchat.common.event.AddEmojiEvent;
import vchat.common.event.EmojiKeyEvent;
import vchat.common.event.EnterConverationEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.SendImagesEvent;
import vchat.common.event.SendStickerPngEvent;
import vchat.common.event.TransmitOthersEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.NotificationUtil;
import vchat.common.util.VoicePlayerUtil;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.UserNameView;
import vchat.common.widget.customview.LiveFaceVideoView;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.ConversationPresenterImpl;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.GifVideoViewCacheManager;
import vchat.faceme.message.utily.SoftHideKeyBoardUtil;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IContralPanel;
import vchat.faceme.message.widget.ConversationControlPanelView;
import vchat.faceme.message.widget.ConversationToolBar;
import vchat.faceme.message.widget.ConverstionLayoutManager;
import vchat.faceme.message.widget.GiftGuideView;
import vchat.faceme.message.widget.VoiceView;

/**
 * Subclasses bind a presenter extending ConversationPresenterImpl; most send, load and update
 * calls hand it the adapter, layoutManager and messages so it can change the list directly.
 */
public abstract class ConversationActivity<P extends ConversationPresenterImpl>
        extends ForegroundActivity<P>
        implements IContralPanel,
        ConversationAdapter.IMessageHandler,
        ConversationControlPanelView.IConversationPannel {
    // conversation type
    int conversationType = Values.CONVERSATION_TYPE_PRIVATE;
    /**
     * Empty until parseIntent sets it; notification cancelling, draft saving, current-target
     * registration and entering events are all skipped while it stays empty.
     */
    String targetId = "";
    protected AppCompatImageView addFriendView;
    ConversationToolBar toolBar;
    UserNameView titleView;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    protected ConversationAdapter adapter;
    protected LinearLayoutManager layoutManager;
    /**
     * List behind the screen; cleared on each setupMessageList and passed to the presenter calls
     * that insert or update messages.
     */
    protected List<DisplayMessage> messages = new ArrayList<>();
    /**
     * Paging cursor holding the send time of the oldest loaded message, passed to loadMoreMessages
     * when the user pulls to refresh; reloadMessages resets it to 0.
     */
    protected long lastSentTime = 0L;
    /**
     * True until the first onMessagesLoaded after initAll or onNewIntent, which scrolls to the
     * bottom once and calls onFirstLoadComplete.
     */
    protected boolean firstLoad = true;
    /**
     * Pointer position at ACTION_DOWN, used by isTapOnView to tell a tap from a drag.
     */
    float touchDownX;
    float touchDownY;
    RelativeLayout rootView;
    ConversationControlPanelView controlPanel;
    VoiceView voiceView;
    /**
     * Created lazily on the first permitted recording start and reused afterwards; stopped in
     * onDestroy.
     */
    private AudioRecorderUtils audioRecorder;
    LinearLayout panelRoot;
    protected AppCompatTextView sayHelloText;
    protected ConstraintLayout sayHelloLayout;
    protected ConstraintLayout freeMessageLayout;
    protected GiftGuideView giftBar;
    protected LiveFaceVideoView liveVideoPanel;
    /**
     * Both flags must be true for isRecordReady; onResume reads them from the system and the
     * permission helper's granted callback sets both.
     */
    private boolean recordAudioGranted = false;
    private boolean writeStorageGranted = false;
    protected boolean pendingSend = false;

    private boolean isRecordReady() {
        return recordAudioGranted && writeStorageGranted;
    }

    protected boolean autoScroll = true;

    protected boolean isInputVisible = false;

    /**
     * Distinguishes a full reload (true, set by reloadMessages) from paging older messages (false,
     * set by the refresh listener); onMessagesLoaded clears existing data only in the first case.
     */
    protected boolean isLoadingMessages = false;

    private ConversationToolBar findToolBar() {
        return findViewById(R.id.conversation_toolbar);
    }

    private void setupMessageList() {
        // The layout manager and adapter are built once and reused when onNewIntent runs
        // initConversation again; later calls only retarget the adapter.
        if (layoutManager == null) {
            ConverstionLayoutManager layout = new ConverstionLayoutManager(this);
            layoutManager = layout;
            recyclerView.setLayoutManager(layout);
        }

        // Clearing here drops the previous conversation's messages before the adapter is pointed
        // at the new target.
        if (messages != null) {
            messages.clear();
        }

        if (adapter == null) {
            adapter = new ConversationAdapter(messages, getTargetInfo(),
                    conversationType, this);
            adapter.bindToRecyclerView(recyclerView);
        } else {
            adapter.setTargetInfo(getTargetInfo(), conversationType);
        }
        adapter.setTargetId(
                targetId);
        adapter.notifyDataSetChanged();
        // Only pull-down refresh is used; pulling requests the 10 messages older than lastSentTime
        // and marks the request as paging, so onMessagesLoaded prepends instead of replacing.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            isLoadingMessages = false;
            getPresenter().loadMoreMessages(lastSentTime, conversationType,
                    targetId, 10, hasMoreMessages());
        });
    }

    private void setupVoiceRecord() {
        // Minimum and maximum recording lengths come from commonConfig's audioMinSecond and
        // audioMaxSecond.
        voiceView.setMinRecordTime(
                ConfigManager.getInstance().getConfig().commonConfig.audioMinSecond);
        voiceView.setMaxRecordTime(
                ConfigManager.getInstance().getConfig().commonConfig.audioMaxSecond);
        voiceView.init(this, rootView, SizeUtils.dp2px(60),
                controlPanel);
        voiceView.setRecordListener(new VoiceView.RecordListener() {
            @Override
            public void onTooShort() {
                RoomManager.getInstance().stopSpeaking();
                // Every end of a recording (too short, finish, cancel) undoes onStart: speaking
                // stops in RoomManager and the list's 30dp bottom padding is removed.
                recyclerView.setPadding(0, 0, 0, 0);
                LogUtil.print("voice too short");
                // When the preceding onStart only asked for permission, permissionRequested
                // suppresses the too-short toast; the flag is cleared on every stop path.
                if (!permissionRequested) {
                    ToastUtil.show(ConversationActivity.this,
                            getString(R.string.common_time_to_short));
                }
                if (audioRecorder != null) {
                    audioRecorder.cancelRecord();
                }
                permissionRequested = false;
            }

            @Override
            public void onFinish() {
                RoomManager.getInstance().stopSpeaking();
                recyclerView.setPadding(0, 0, 0, 0);
                permissionRequested = false;
                LogUtil.print(
                        "finish record voice");
                if (audioRecorder != null) {
                    // The stop is delayed 500 ms. onDestroy clears voiceView's handler queue and
                    // stops the recorder itself, so a pending stop still sends the voice.
                    voiceView.postDelayed(() -> audioRecorder.stopRecord(),
                            500);
                }
            }

            @Override
            public void onStart() {
                // Without both permissions the press requests the microphone and storage groups
                // instead of recording, marks permissionRequested and resets the voice button, so
                // the user must press again after granting.
                if (isRecordReady()) {
                    LogUtil.print("start record voice");
                    RoomManager.getInstance().startSpeaking();
                    // While recording the list gets 30dp of bottom padding and jumps to the end,
                    // and any voice message that is playing is stopped before capture begins.
                    recyclerView.setPadding(0, 0, 0,
                            DensityUtil.dip2px(
                                    ConversationActivity.this,
                                    30));
                    layoutManager.scrollToPosition(messages.size());
                    VoicePlayerUtil.getInstance().stop();
                    // The recorder and its status listener are created once; later presses reuse
                    // the same instance.
                    if (audioRecorder == null) {
                        audioRecorder = new AudioRecorderUtils();
                        audioRecorder
                                .setOnAudioStatusUpdateListener(audioStatusListener);
                    }
                    audioRecorder.startRecord();
                } else {
                    permissionRequested = true;
                    PermissionHelper helper = new PermissionHelper(
                            ConversationActivity.this);
                    helper.setGrantedListener(s -> {
                        recordAudioGranted = true;
                        writeStorageGranted = true;
                    });
                    helper.request(
                            "android.permission-group.MICROPHONE",
                            "android.permission-group.STORAGE");
                    voiceView.resetRecord();
                }
            }

            @Override
            public void onCancel() {
                RoomManager.getInstance().stopSpeaking();
                recyclerView.setPadding(0, 0, 0, 0);
                permissionRequested = false;
                LogUtil.print("cancel record voice");
                if (audioRecorder != null) {
                    audioRecorder.cancelRecord();
                }
            }

            @Override
            public void onStateReset() {
                resetVoiceState();
            }
        });
    }

    /**
     * Fires when the recorder stops normally: the recorded file path and length are sent as a
     * voice message to the current target and the say-hello prompt is hidden. Level updates are
     * ignored.
     */
    private AudioRecorderUtils.OnAudioStatusUpdateListener audioStatusListener = new AudioRecorderUtils.OnAudioStatusUpdateListener() {

        @Override
        public void onStop(String file, long length) {
            LogUtil.print("stop voice");
            getPresenter().sendVoiceMessage(conversationType,
                    targetId, getTargetInfo(), file,
                    length, adapter,
                    layoutManager,
                    messages);
            ConversationActivity.this.hideSayHello();
        }

        @Override
        public void onUpdate(double db, long currentTime) {
        }
    };
    /**
     * Set when a record press led to a permission request instead of recording; cleared by
     * onTooShort, onFinish and onCancel.
     */
    private boolean permissionRequested = false;

    /**
     * Returns true only when the up event lies strictly inside the view's rectangle and has moved
     * less than 5 pixels on each axis from the down point. Example: down at (100, 200) and up at
     * (103, 198) inside the view is a tap; up at (106, 200) is not.
     */
    private boolean isTapOnView(View view, MotionEvent event) {
        boolean isTap = false;
        if (view != null) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            // Bounds are taken in window coordinates so they can be compared with the
            // activity-level event coordinates.
            int left = location[0], top = location[1], right = left + view
                    .getWidth(),
                    bottom = top + view.getHeight();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top
                    && event.getY() < bottom) {
                if (Math.abs(touchDownX - event.getX()) < 5 && Math
                        .abs(touchDownY
                                - event.getY()) < 5) {
                    isTap = true;
                }
            }
        }
        return isTap;
    }

    /**
     * Only private, system and group types map to a DisplayConversationType; any other type
     * updates nothing.
     */
    private void markConversationRead() {
        if (conversationType == Values.CONVERSATION_TYPE_PRIVATE) {
            getPresenter().updateConversation(
                    DisplayConversation.DisplayConversationType.PRIVATE,
                    targetId);
        } else if (conversationType == Values.CONVERSATION_TYPE_SYSTEM) {
            getPresenter().updateConversation(
                    DisplayConversation.DisplayConversationType.SYSTEM,
                    targetId);
        } else if (conversationType == Values.CONVERSATION_TYPE_GROUP) {
            getPresenter().updateConversation(
                    DisplayConversation.DisplayConversationType.GROUP,
                    targetId);
        }
    }

    /**
     * Hands the key from the emoji keyboard to the control panel's one-character deletion.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EmojiKeyEvent(EmojiKeyEvent event) {
        controlPanel.deleteOneChar(event.getKey());
    }

    /**
     * Starts a full reload from time 0; isLoadingMessages makes onMessagesLoaded replace the
     * current list rather than prepend to it.
     */
    protected void reloadMessages() {
        isLoadingMessages = true;
        lastSentTime = 0L;
        getPresenter().loadMessages(lastSentTime, conversationType, targetId,
                hasMoreMessages());
        LogUtil.info("chat_conversation", "start get message list");
    }

    /**
     * The base presenter, already of the subclass's type.
     */
    P getPresenter() {
        return presenter;
    }

    // 接收到新消息时
    public void appendReceivedMessage(DisplayMessage message) {
        Log.d("chat_conversation", "getReceivedMessageSuccess");
        if (message != null) {
            // A null message is ignored; otherwise the full notifyDataSetChanged after the jump
            // rebinds every row, not just the new one.
            adapter.resetStatus();
            adapter.addData(message);
            layoutManager.scrollToPosition(adapter.getData().size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on index 0 holding the oldest message, which is where onMessagesLoaded puts it; an
     * empty list leaves lastSentTime unchanged.
     */
    public void updateEarliestSentTime() {
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            lastSentTime = adapter.getData().get(0).getSentTime();
        }
    }

    protected void hideSayHello() {
        sayHelloText.setVisibility(View.GONE);
        sayHelloLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCardClick(ImCardInfoBean info) {
        getPresenter().openCardInfo(info);
    }

    public void initConversation() {
        setupMessageList();
        // A draft saved for this target by closeConversation or onBackPressed is restored into the
        // input; otherwise the title view's cursor is hidden.
        String draftStr = CommonConstants.draftMap.get(targetId);
        if (!TextUtils.isEmpty(draftStr)) {
            controlPanel.setDraftContent(draftStr);
        } else {
            titleView.setCursorVisible(false);
        }
        // Sets lastSentTime to a date far beyond any real send time; onMessagesLoaded later
        // replaces it with the oldest loaded time.
        lastSentTime = new Date(2100, 12, 12).getTime();
        // prepareUserInfo and initFreeMessage run after the list is set up, so they can use
        // adapter and messages.
        prepareUserInfo();
        initFreeMessage();
    }

    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * position must index messages; only that row is redrawn, without a full refresh.
     */
    public void updateMessageAt(DisplayMessage message, int position) {
        messages.set(position, message);
        adapter.notifyItemChanged(position);
    }

    public void initAll() {
        // parseIntent runs first because targetId, used by every later step, comes from it;
        // bindViews must precede initTitleBar, initListeners and setupVoiceRecord, which use the
        // bound views.
        parseIntent(getIntent());
        if (!TextUtils.isEmpty(targetId)) {
            NotificationUtil.getInstance().cancelNotification(targetId);
        }
        bindViews();
        initTitleBar();
        initListeners();
        controlPanel.setContralPanelListener(this);
        // The soft-keyboard helper is attached to panelRoot on every device except one specific
        // model.
        if (!"vivo Y51A".equals(Build.MODEL)){
            SoftHideKeyBoardUtil.attach(this, panelRoot);
        }
        // Registered here and unregistered in onDestroy; every @Subscribe method below runs on the
        // main thread.
        EventBus.getDefault().register(this);
        setupVoiceRecord();
        firstLoad = true;
        initConversation();
    }

    @Override
    public void scrollToBottom() {
        if (layoutManager != null) {
            // Scrolls to index messages.size(), one past the last item, to reach the end of the
            // list.
            layoutManager.scrollToPosition(messages.size());
        }
    }

    /**
     * Ordering example: a list [A, B, C] is inserted one by one at index 0, giving [C, B, A];
     * lastSentTime ends as C's send time, so the presenter's list is expected newest first and its
     * last item becomes the paging cursor.
     */
    public void onMessagesLoaded(List<DisplayMessage> list) {
        LogUtil.info("chat_conversation",
                "get contactinfo success => message count:" + list.size());
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (isLoadingMessages) {
            this.adapter.getData().clear();
        }

        // An empty page while paging means nothing older exists, so pull-to-refresh is turned off;
        // an empty full reload keeps it on.
        if ((list == null || list.size() == 0) && !isLoadingMessages) {
            if (refreshLayout != null) {
                refreshLayout.setEnableRefresh(false);
            }
        }
        for (DisplayMessage message : list) {
            lastSentTime = message.getSentTime();
            adapter.addData(0, message);
        }

        updateEmptyState();
        adapter.notifyDataSetChanged();
        // Only the first load of a conversation jumps to the bottom; later pages keep the user's
        // scroll position.
        if (firstLoad) {
            layoutManager.scrollToPosition(messages.size());
            firstLoad = false;
            onFirstLoadComplete();
        }

    }

    public void closeConversation() {
        LogUtil.info("chat_ui", "left_finish");
        finish();
        if (!TextUtils.isEmpty(targetId)) {
            // The draft is saved after finish() is requested; finishing is not immediate, so
            // controlPanel is still usable here.
            controlPanel.saveDraft(targetId);
        }
    }

    public void addNewMessage(DisplayMessage message) {
        // New and received messages share one append path.
        appendReceivedMessage(message);
    }

    /**
     * 重置语音相关状态
     */
    abstract void resetVoiceState();

    /**
     * Called after every loaded page, before the adapter is notified.
     */
    abstract void updateEmptyState();

    /**
     * Its result is passed along with each load request to the presenter.
     */
    abstract boolean hasMoreMessages();

    /**
     * 收到初始化的 message 后，首次滚动到底部时的额外处理
     */
    abstract void onFirstLoadComplete();

    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Invoked for each incoming message of this target before it is shown.
     */
    abstract void saveMessage(DisplayMessage message);

    /**
     * Posts the current target so that any other open conversation screen for a different target
     * finishes itself; this screen also receives the event but keeps running because the ids
     * match.
     */
    protected void notifyEnterConversation() {
        if (!TextUtils.isEmpty(targetId)) {
            EnterConverationEvent event = new EnterConverationEvent();
            event.setTargetId(targetId);
            EventBus.getDefault().post(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addEmoji(EnterConverationEvent event){
        String enterTargetID = event.getTargetId();
        // Finishes this screen only when a different non-empty target is entered; an empty id on
        // either side is ignored.
        if(!TextUtils.isEmpty(enterTargetID) && !TextUtils.isEmpty(targetId)){
            if(!enterTargetID.equals(targetId)){
                finish();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otherUserInfoChanged(UserChangeEvent event) {
        // The presenter updates matching messages first, then the subclass refreshes its own views
        // for the same ids.
        getPresenter().updateUserInfo(event.getUserIds(), adapter, messages);
        refreshUserInfo(event.getUserIds());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoChanged(UserInfoChangeEvent event) {
        // A change to the signed-in user's profile takes the same path as a change to other users,
        // with a set holding only that user's id.
        Set<Long> userIds = new HashSet<>();
        userIds.add(UserManager.getInstance().getUserInfo().userId);
        getPresenter().updateUserInfo(userIds, adapter, messages);
        refreshUserInfo(userIds);
    }

    public boolean sendText(String message) {
        hideSayHello();
        // Returns the presenter's result, which onSendText passes back to the control panel.
        return getPresenter().sendTextMessage(conversationType,
                targetId, getTargetInfo(), message, adapter,
                layoutManager,
                messages);
    }

    @Override
    public void onPanelExpanded() {

    }

    @Override
    public void onMessageLongClick() {
        // Marks a long press so the next ACTION_UP is not treated as a tap that closes the input
        // panels.
        adapter.setLongClicking(true);
    }

    @Override
    public void onMemberClick(GroupChatMember info) {

    }

    @Override
    public void onPanelCollapsed() {

    }

    @Override
    public void onResendClick(DisplayMessage model) {
        getPresenter().resendMessage(conversationType,
                targetId, getTargetInfo(), model, adapter,
                layoutManager,
                messages);
    }

    @Override
    public boolean onSendText(String message) {
        return sendText(message);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each gesture begins by recording the down point and clearing the long-click flag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
            touchDownY = ev.getY();
            if (adapter != null) {
                adapter.setLongClicking(false);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A tap on the message area that is not a long press hides the keyboard, the text
            // selection menu and the bottom panel; the long-click flag is cleared afterwards
            // either way.
            if (isTapOnView(refreshLayout, ev)
                    && !adapter.isLongClicking()) {
                KeyboardUtils.hideSoftInput(this);
                controlPanel.hideTextActionMode();
                controlPanel.hideBottomContainer();
                onPanelHidden();
            }
            adapter.setLongClicking(false);
        }
        // The event always continues through normal dispatch, so a tap that closes the panels
        // still reaches the views underneath.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置 title bar
     */
    abstract void setToolBarMode(int mode);

    abstract void initToolBarActions();

    abstract void prepareUserInfo();


    protected void onConversationInit() {
    }

    /**
     * Must run after bindViews; it takes the title and the second right image from the toolbar
     * before setToolBarMode and initToolBarActions use them.
     */
    protected void initTitleBar() {
        toolBar.setBackgroundColor(
                ContextCompat.getColor(this, R.color.common_color_primary));
        titleView = toolBar.getLeftTitle();
        toolBar.getLeftTitle().setTextColor(0xFF212121);
        addFriendView = toolBar.getRightImage2();
        setToolBarMode(2);
        initToolBarActions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMessageEvent(GetMessageEvent event) {
        Log.d("chat_conversation",
                "GetMessageEvent => message:" + event.message.getObjectName());
        // Only messages for this target with a positive id are handled: saved, shown, passed to
        // the presenter as received, then the conversation is marked read, in that order.
        if (targetId.equals(event.getTargetId()) && event.getMessageId() > 0) {
            saveMessage(event.message);
            addNewMessage(event.message);
            getPresenter().handleReceivedMessage(conversationType, true, event.message);
            getPresenter().markMessagesRead(conversationType, targetId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRecallMessage(RecallMessageEvent event) {
        Log.d("chat_conversation", "chehui activity");
        if (event.message == null) {
            return;
        }
        // A recall replaces the message with the same id in place; if none matches, the list is
        // still refreshed.
        if (event.message.getTargetId().equals(targetId)) {
            adapter.resetStatus();
            int pos = -1;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i)
                        .getMessageId() == event.message.getMessageId()) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                messages.set(pos, event.message);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getVideoImageMessage(MessageSendSuccessEvent event) {
        // Three cases: a new outgoing message (isUpdate false) is inserted; a failed update is
        // applied to the existing entry; a successful update is appended only when it belongs to
        // this target and has a positive id.
        if (!event.isUpdate) {
            getPresenter().insertMessage(event.message, event.extra,
                    adapter, layoutManager, messages);
        } else {
            if (!event.isSuccess) {
                getPresenter().updateMessage(event.message, adapter,
                        layoutManager, messages);
            } else {
                DisplayMessage message = event.message;
                boolean needUpdatePosition = (targetId.equals(
                        message.getTargetId())
                        && message.getMessageId() > 0);
                if (needUpdatePosition) {
                    appendReceivedMessage(message);
                }
            }
        }
    }

    abstract void refreshUserInfo(Set<Long> userInfos);

    protected void bindViews() {
        toolBar = findToolBar();
        // The casts rely on these ids in message_activity_conversation having these view types.
        controlPanel = (ConversationControlPanelView) findViewById(R.id.control_panel);
        voiceView = (VoiceView) findViewById(R.id.bt_voice);
        sayHelloText = (AppCompatTextView) findViewById(R.id.tv_say_hello);
        sayHelloLayout = (ConstraintLayout) findViewById(R.id.cl_say_hello);
        freeMessageLayout = (ConstraintLayout) findViewById(R.id.free_message_layout);
        giftBar = (GiftGuideView) findViewById(R.id.gift_guide_view);
        liveVideoPanel = (LiveFaceVideoView) findViewById(R.id.live_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        rootView = (RelativeLayout) findViewById(R.id.conversation_rootview);
        // Top padding equal to the status bar height keeps content below the transparent status
        // bar set in onCreate.
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        panelRoot = (LinearLayout) findViewById(R.id.panel_root);
        controlPanel.setActivity(this);
        controlPanel.setConversationPannelListener(this);
        toolBar.setLeftClickListener(view -> closeConversation());
    }

    /**
     * Scans from the last message backwards and stops at the first id match. Example: a match
     * whose content is an ImVideoBean gets progressInt set and its row redrawn; a match of another
     * content type is left unchanged; no match changes nothing.
     */
    public void updateProgress(DisplayMessage message, int progressInt) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        LogUtil.debug("chat_conversation", "update progress");
        final int messageId = message.getMessageId();
        int position;
        for (position = messages.size() - 1; position >= 0; position--) {
            DisplayMessage imMessageContent = messages.get(position);
            if (messageId == imMessageContent.getMessageId()) {
                if (imMessageContent.getContent() instanceof ImImageBean) {
                    ((ImImageBean) ((imMessageContent).getContent())).progressInt = progressInt;
                    adapter.notifyItemChanged(position);
                    return;
                } else if (imMessageContent.getContent() instanceof ImVideoBean) {
                    ((ImVideoBean) ((imMessageContent).getContent())).progressInt = progressInt;
                    adapter.notifyItemChanged(position);
                }
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendImagesMessage(TransmitOthersEvent event) {
        // Sends the event's messages on to this conversation's target through the presenter.
        getPresenter().forwardMessages(getTargetInfo(),
                event.getMessages(), adapter, layoutManager, messages);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMediasMessage(
            SendImagesEvent
                    event) {
        getPresenter().sendMediaMessages(conversationType,
                targetId, getTargetInfo(), event.
                        getMedias(),
                adapter, layoutManager, messages);
        hideSayHello();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendStickypngMessage(SendStickerPngEvent event) {
        // A single sticker goes through the same media send path as a picked list, wrapped in a
        // one-element list.
        hideSayHello();
        getPresenter().sendMediaMessages(conversationType, targetId, getTargetInfo(),
                Collections.singletonList(event.getSticker()), adapter, layoutManager, messages);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While started, this target is the current one in ConversationProvider; onStop clears it
        // before the superclass runs.
        if (!TextUtils.isEmpty(targetId)) {
            ConversationProvider.getInstance().setCurrentTargetId(targetId);
        }
    }

    @Override
    protected void onStop() {
        ConversationProvider.getInstance().setCurrentTargetId(null);
        super.onStop();

        // Voice playback stops whenever the screen is no longer visible.
        VoicePlayerUtil.getInstance().stop();
    }

    abstract void initFreeMessage();

    abstract Object getTargetInfo();

    @Override
    protected int getStatusBarColorRes() {
        // Applies the status bar style as a side effect before returning the colour.
        StatusBarUtil.setStatusBarStyle(this);
        return R.color.common_color_primary;
    }

    abstract void initListeners();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The draft for the target is saved after the back press is handled.
        if (!TextUtils.isEmpty(targetId)) {
            controlPanel.saveDraft(targetId);
        }
    }

    abstract void parseIntent(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity_conversation);
        // Colour 0 is fully transparent, and light mode gives dark status icons; bindViews pads
        // rootView to sit below the bar.
        BarUtils.setStatusBarColor(this, 0);
        BarUtils.setStatusBarLightMode(this, true);
        initAll();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop speaking and recording, destroy the presenter, drop queued
        // voiceView callbacks, clear the GIF/video view cache, mark the conversation read, then
        // unregister from EventBus before clearing the provider cache and calling super.
        RoomManager.getInstance().stopSpeaking();
        if (audioRecorder != null) {
            audioRecorder.stopRecord();
        }
        if (presenter != null) {
            presenter.destroy();
        }
        if (voiceView != null && voiceView.getHandler() != null) {
            voiceView.getHandler()
                    .removeCallbacksAndMessages(null);
        }
        GifVideoViewCacheManager.clear();

        markConversationRead();

        EventBus.getDefault().unregister(this);
        // 退出时删除缓存
        ConversationProvider.getInstance().clearCache(true);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The conversation being left is marked read before parseIntent replaces targetId with the
        // new one.
        markConversationRead();
        parseIntent(intent);
        if (!TextUtils.isEmpty(targetId)) {
            NotificationUtil.getInstance().cancelNotification(targetId);
            ConversationProvider.getInstance().setCurrentTargetId(targetId);
        }
        // Reusing this instance restarts the first-load behaviour, so the new conversation scrolls
        // to the bottom once loaded.
        firstLoad = true;
        initConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are read again on every resume, so a grant made in system settings while
        // away takes effect on the next record press.
        writeStorageGranted = PermissionUtils.isGranted(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recordAudioGranted = PermissionUtils.isGranted(
                Manifest.permission.RECORD_AUDIO);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addEmoji(AddEmojiEvent event) {
        // The emoji's string form goes to the control panel's insertText.
        controlPanel.insertText(event.getEmoji().toString());
    }
}
