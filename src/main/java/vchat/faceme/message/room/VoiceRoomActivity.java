/*
 * Runs the screen of the voice room the user has joined. It reads the room from the shared
 * RoomManager and passes the user's actions to RoomPresenter. initViews wires the seat panel, the
 * bottom bar, the gift animations and two lists, registers with EventBus and starts the
 * presenter's load. The presenter's callbacks then fill in the name, the online count, the seats
 * and the message history. Room events arrive through EventBus subscriptions, and onMain moves
 * each one to the main thread. The page tells RoomManager when it is ready, replays what was
 * queued while it was away, and withdraws that readiness in finish and onDestroy.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.http.net.ServerTimeManager;
import com.kevin.core.imageloader.FaceImageView;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.RoomGift;
import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.event.CloseAdventureEvent;
import vchat.common.event.GameGiftEvent;
import vchat.common.event.RoomInfoChangeEvent;
import vchat.common.event.RoomJoinedVipUserEvent;
import vchat.common.event.RoomMessageEvent;
import vchat.common.event.RoomOperationEvent;
import vchat.common.event.RoomSeatSpeakerEvent;
import vchat.common.event.RoomSeatUpdateEvent;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.im.bean.RoomMessage;
import vchat.common.im.bean.RoomOperation;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.voice.Adventure;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.WheelInfo;
import vchat.common.voice.manager.RoomActionEnum;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.manager.WheelGameManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.BottomListDialog;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.room.game.adventure.AdventureGameAnswerView;
import vchat.faceme.message.room.game.adventure.AdventureGameCountView;
import vchat.faceme.message.room.game.adventure.AdventureGameDialog;
import vchat.faceme.message.room.game.heart.HeartWheelView;
import vchat.faceme.message.widget.room.GiftAnimationView;
import vchat.faceme.message.widget.room.RoomControlPanel;
import vchat.faceme.message.widget.room.RoomGameCenterView;
import vchat.faceme.message.widget.room.RoomMessageView;
import vchat.faceme.message.widget.room.SeatPanelView;

/**
 * The voice room the user is in: its seats, the room's messages and chat, gifts, the users in it and the host's
 * controls. Back keeps the room (the rooms tab shows its floating icon); quit leaves it, or closes it for the host.
 */
@Route(path = "/message/voiceroom")
public class VoiceRoomActivity extends ForegroundActivity<RoomPresenter> implements RoomContract.ContractView,
        RoomUserListDialog.IRoomUserDialog, RoomUserDetailDialog.IUserDetail, GiftAnimationView.CallBack,
        SeatPanelView.Listener, RoomControlPanel.Listener, RoomBottomGameDialog.ItemListener {

    AppCompatImageView ivBack;
    TextView tvRoomname;
    AppCompatImageView ivNotice;
    AppCompatImageView ivQuit;
    RecyclerView recyclerView;
    TextView onlineNumbers;
    SeatPanelView seatPanel;
    RecyclerView messageView;
    RoomControlPanel bottomPanel;
    ScrollView mBg;
    FaceImageView roomBg;
    RoomGameCenterView roomGameCenter;
    RoomMessageView roomNotificationView;
    View roomToolbar;
    FrameLayout mGameContainer;
    GiftAnimationView mGiftAnimationView;

    /**
     * Every read of the room, the seats and the user's own role goes through this shared manager.
     * Its ready flag is turned on in onResume and turned off in finish and onDestroy.
     */
    private final RoomManager rooms = RoomManager.getInstance();
    private MessageAdapter messageAdapter;
    private OnlineAdapter onlineAdapter;
    private RoomUserListDialog userListDialog;
    private RoomUserDetailDialog detailDialog;
    /**
     * The seat the open user card was built for. onKickOut receives no seat, so it kicks this one.
     */
    private SeatInfo detailSeat;
    /**
     * Set once the first-pay dialog has been shown, or once the user turns out to be a VIP or to
     * hold diamonds. This way setFirstPay opens the dialog at most once for each activity
     * instance.
     */
    private boolean firstPayShown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_room;
    }

    @Override
    protected RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ivNotice.setImageResource(R.drawable.room_notice);
        seatPanel.setListener(this);
        bottomPanel.setListener(this);
        mGiftAnimationView.setCallBack(this);
        messageAdapter = new MessageAdapter();
        LinearLayoutManager messageLayout = new LinearLayoutManager(this);
        // Fills the message list from the bottom, so a short history sits at the bottom of the
        // list area like a chat.
        messageLayout.setStackFromEnd(true);
        messageView.setLayoutManager(messageLayout);
        messageView.setAdapter(messageAdapter);
        onlineAdapter = new OnlineAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(onlineAdapter);
        // Registered before the presenter starts loading, so events posted while loading reach the
        // subscribers below. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Called last because the presenter's callbacks, such as onDataLoaded, use the adapters
        // set up above.
        presenter.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no room there is nothing to replay, and the ready flag stays off.
        if (rooms.getRoomInfo() == null) {
            return;
        }
        // Turns readiness on, then replays what was queued while the page was away. Each pending
        // message is added to the room's history and shown, and then the queue is cleared.
        rooms.setReady(true);
        List<RoomMessage> pending = rooms.getPendingMessages();
        if (pending != null) {
            for (RoomMessage message : pending) {
                rooms.addMessage(message);
                showMessage(message);
            }
            rooms.clearPendingMessages();
        }
        // VIP users who joined in the meantime get their join animation now, in queue order, and
        // then that queue is cleared too.
        List<RoomUser> vipUsers = rooms.getVipUsers();
        if (vipUsers != null) {
            for (RoomUser user : vipUsers) {
                mGiftAnimationView.showUserJoin(user);
            }
            rooms.clearVipUsers();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery and closes any open user list or user card. Readiness is turned off
        // here as well as in finish, so it drops even when the page is destroyed without finish.
        EventBus.getDefault().unregister(this);
        if (userListDialog != null) {
            userListDialog.dismiss();
        }
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
        rooms.setReady(false);
        super.onDestroy();
    }

    /** The page closes: what the room gets from now on waits for the page, the rooms tab shows the room's icon. */
    @Override
    public void finish() {
        super.finish();
        // Readiness drops as soon as the page starts closing. The CLOSE_ROOMPAGE action is set
        // only while RoomManager still reports the user in the room.
        rooms.setReady(false);
        if (rooms.isInRoom()) {
            rooms.setRoomAction(RoomActionEnum.CLOSE_ROOMPAGE);
        }
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_quit) {
            // Asks for confirmation first. The owner sees the close-room text and everyone else
            // the leave text, and only OK calls leaveRoom.
            TipsDialog.builder()
                    .setContentRes(rooms.isRoomOwner() ? R.string.room_close_confirm : R.string.room_leave_confirm)
                    .setOkListener((dialog, v) -> {
                        presenter.leaveRoom();
                        return true;
                    })
                    .build(this)
                    .show();
        } else if (id == R.id.iv_notice) {
            RoomInfo room = rooms.getRoomInfo();
            // A missing room and an empty announcement both fall back to the no-announcement text.
            String notice = room == null ? null : room.getAnnouncement();
            roomNotificationView.show(TextUtils.isEmpty(notice) ? getString(R.string.room_no_announcement) : notice, 5000);
        } else if (id == R.id.online_numbers_click) {
            // true asks for the first page of users; later pages come through onLoadMore with
            // false.
            presenter.loadUsers(true, (users, first, hasMore) -> showUserList(users));
        }
    }

    // ---- the presenter's callbacks

    @Override
    public void onEmpty() {
        // Closing here also runs the readiness and CLOSE_ROOMPAGE steps in finish.
        finish();
    }

    @Override
    public void setMicEnabled(boolean state) {
        // The seat state is set before the mic state. It is read from RoomManager rather than from
        // the argument, so the bar shows whether the user is seated at all.
        bottomPanel.setOnSeat(rooms.isSelfOnSeat());
        bottomPanel.setMicEnabled(state);
    }

    @Override
    public void onDataLoaded() {
        RoomInfo room = rooms.getRoomInfo();
        // Precondition: RoomManager holds a room when the presenter calls this. The name, the
        // count and the seats are read from it directly.
        tvRoomname.setText(room.getRoomName());
        showOnline(room);
        seatPanel.setSeats(room.getSeats());
        // The adapter gets its own copy of the history, so showMessage's later additions go to the
        // list on screen and not into RoomManager's list.
        messageAdapter.setNewData(new ArrayList<RoomMessage>(rooms.getMessages()));
        scrollToLast();
        // Only the first three users feed the avatar row. With 7 users, subList(0, 3) shows three;
        // with 2 it shows both; with none the row is empty.
        presenter.loadUsers(true, (users, first, hasMore) -> onlineAdapter.setNewData(users.subList(0, Math.min(users.size(), 3))));
    }

    @Override
    public void updateSeat(SeatInfo seatInfo) {
        seatPanel.updateSeat(seatInfo);
    }

    @Override
    public void showBanner(VoiceRoomBannerInfo roomEvent) {
        roomGameCenter.setBanners(getSupportFragmentManager(), roomEvent.getList());
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A VIP or a user with diamonds counts as already paid, so the first-pay offer is
        // suppressed from then on.
        if (vipInfo.isVip() || vipInfo.getDiamonds() > 0) {
            firstPayShown = true;
        }
    }

    @Override
    public void showGiftInfo(GiftInfo giftInfo) {
        roomNotificationView.show(giftInfo.getName(), 3000);
    }

    @Override
    public void setFirstPay(boolean isFirstPay) {
        // The flag is set before the dialog opens, so the dialog is shown at most once per page.
        if (isFirstPay && !firstPayShown) {
            firstPayShown = true;
            // Accepting opens the recharge page with the query string from=15.
            new FirstPayDialog(() -> LocalH5Provider.getInstance().openRecharge(this, null, "?from=15"))
                    .showDialog(getSupportFragmentManager());
        }
    }

    /** The adventure round over the room: its 3-2-1, then the question and players for the round's time; its result closes it. */
    @Override
    public void showAdventure(Adventure adventure) {
        // Both views are built fresh for each round and replace whatever game was showing. The
        // answer view is added last, so it sits over the count view.
        AdventureGameCountView countView = new AdventureGameCountView(this, null);
        AdventureGameAnswerView answerView = new AdventureGameAnswerView(this, null);
        mGameContainer.removeAllViews();
        mGameContainer.addView(countView);
        mGameContainer.addView(answerView);
        countView.show(getString(R.string.room_game_truth_dare), () -> {
            countView.setVisibility(View.GONE);
            // The time left is the round's end minus the server's clock, not the device's clock.
            // For example, an end of 90000 at server time 60000 gives 30000, in whatever unit both
            // use. When the answer view reports its end, the round is removed and the presenter
            // closes the game.
            answerView.show(adventure.getEndTime() - ServerTimeManager.getInstance().getServerTime(), adventure,
                    rooms.isRoomOwner(), isTimeUp -> {
                        mGameContainer.removeAllViews();
                        presenter.closeGame();
                    });
        });
    }

    // ---- the room's events (posted from the IM thread too: each is handled on the main thread)

    @Subscribe
    public void onRoomMessage(RoomMessageEvent event) {
        onMain(() -> {
            showMessage(event.getMessage());
        });
    }

    @Subscribe
    public void onSeatsChanged(RoomSeatUpdateEvent event) {
        onMain(() -> {
            refreshSeats();
        });
    }

    @Subscribe
    public void onRoomInfoChanged(RoomInfoChangeEvent event) {
        onMain(() -> {
            RoomInfo room = rooms.getRoomInfo();
            // A change that arrives after the room is gone is ignored.
            if (room != null) {
                tvRoomname.setText(room.getRoomName());
                showOnline(room);
                refreshSeats();
            }
        });
    }

    @Subscribe
    public void onSpeaking(RoomSeatSpeakerEvent event) {
        onMain(() -> {
            // Only the speaking seat is redrawn, picked by its index, rather than the whole panel.
            seatPanel.updateSeat(event.getSeatIndex());
        });
    }

    @Subscribe
    public void onGameGift(GameGiftEvent event) {
        onMain(() -> {
            // A game gift redraws only the seats and the mic state.
            refreshSeats();
        });
    }

    @Subscribe
    public void onVipJoined(RoomJoinedVipUserEvent event) {
        onMain(() -> {
            mGiftAnimationView.showUserJoin(event.getUser());
        });
    }

    @Subscribe
    public void onAdventure(Adventure adventure) {
        onMain(() -> {
            showAdventure(adventure);
        });
    }

    @Subscribe
    public void onAdventureClosed(CloseAdventureEvent event) {
        onMain(() -> {
            mGameContainer.removeAllViews();
        });
    }

    @Subscribe
    public void onOperation(RoomOperationEvent event) {
        onMain(() -> {
            RoomOperation operation = event.getOperation();
            if (operation == RoomOperation.CLOSE_ROOM) {
                finish();
            } else if (operation == RoomOperation.APPLY_MICRO && event.getUser() != null) {
                // A seat request needs its user. The presenter records who asked and for which
                // seat, and a notice names the asker.
                presenter.onSeatAsked(event.getUser().getUserId(), event.getSeatId());
                roomNotificationView.show(getString(R.string.room_apply_seat, event.getUser().getShowRemarkName()), 5000);
            } else if (operation == RoomOperation.INVITE_MICRO && event.getUser() != null) {
                // The presenter learns the offered seat before the dialog opens, so
                // answerInvitation can act on it whichever button is pressed.
                presenter.onInvited(event.getSeatId());
                TipsDialog.builder()
                        .setContent(getString(R.string.room_invite_title, event.getUser().getShowRemarkName()))
                        .setOkText(getString(R.string.room_invite_accept))
                        .setCancelText(getString(R.string.room_invite_refuse))
                        .setOkListener((dialog, v) -> {
                            presenter.answerInvitation(true);
                            return true;
                        })
                        .setCancelListener((dialog, v) -> {
                            presenter.answerInvitation(false);
                            return true;
                        })
                        .build(this)
                        .show();
            } else {
                // Every other operation, and any seat request or invitation that came without a
                // user, just redraws the seats and the mic.
                refreshSeats();
            }
        });
    }

    // ---- the seats and the bottom bar

    @Override
    public void onSeatClick(SeatInfo seat) {
        RoomUser user = seat.getUser();
        // A user id of 0 counts as an empty seat, the same as no user.
        if (user != null && user.getUserId() != 0) {
            showDetail(seat);
        } else if (rooms.isRoomOwner()) {
            BottomListDialog.builder()
                    .addItems(new BottomListDialog.Item(seat.getOpenStatus() == 0 ? R.string.room_open_seat : R.string.room_close_seat,
                            dialog -> {
                                dialog.dismiss();
                                presenter.toggleSeat(seat);
                            }))
                    .build(this)
                    .show();
        } else if (seat.getOpenStatus() == 0) {
            // A non-owner cannot take a seat whose open status is 0.
            CommonToast.showRes(R.string.room_seat_closed);
        } else {
            presenter.takeSeat(seat);
        }
    }

    @Override
    public void onMicClick() {
        // Works only while the user holds a seat; otherwise the tap does nothing.
        SeatInfo seat = rooms.findSelfSeat(rooms.getRoomInfo());
        if (seat != null) {
            presenter.toggleMic(seat);
        }
    }

    @Override
    public boolean onSendText(String text) {
        presenter.sendText(text);
        // Returns true whatever sendText does with the text.
        return true;
    }

    @Override
    public void onGiftClick() {
        rooms.openRoomGifts(this);
    }

    @Override
    public void onGameClick() {
        RoomBottomGameDialog dialog = new RoomBottomGameDialog();
        dialog.setItemListener(this);
        dialog.showDialog(getSupportFragmentManager());
    }

    // ---- the room games

    @Override
    public void onTruthDareClick() {
        new AdventureGameDialog().showDialog(getSupportFragmentManager());
    }

    @Override
    public void onDiceClick() {
    }

    @Override
    public void onFingerClick() {
    }

    /** The room's heart wheel over the room, turning to its winner once drawn; a tap closes it. */
    @Override
    public void onHeartDrawClick() {
        WheelInfo wheel = WheelGameManager.getInstance().getWheelInfo();
        if (wheel == null) {
            return;
        }
        HeartWheelView wheelView = new HeartWheelView(this, null);
        wheelView.setData(wheel.getUsers());
        // A tap on the wheel removes only the wheel from the game layer.
        wheelView.setOnClickListener(v -> mGameContainer.removeView(v));
        // Converts 280 dp to pixels. At density 2.0 the square wheel is 560 by 560 px, centred in
        // the game layer.
        int size = (int) (280 * getResources().getDisplayMetrics().density);
        mGameContainer.removeAllViews();
        mGameContainer.addView(wheelView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        for (RoomUser user : wheel.getUsers()) {
            // The wheel turns only to the user whose id matches the drawn winner; with no winner
            // it stays still. animateToUser gets 3 and 3000 as given, and its end callback does
            // nothing.
            if (wheel.getWinner() != null && user.getUserId() == wheel.getWinner().getUserId()) {
                wheelView.animateToUser(user, 3, 3000, done -> kotlin.Unit.INSTANCE);
            }
        }
    }

    // ---- the user list and the user card

    private void showUserList(List<RoomUser> users) {
        if (userListDialog != null) {
            userListDialog.dismiss();
        }
        // Any list that is already open is closed first, so only one list shows at a time. The
        // dialog is also given the room owner's id.
        userListDialog = new RoomUserListDialog(this, users);
        userListDialog.setHostMode(true);
        userListDialog.setHostUserId(rooms.getRoomInfo().getOwner().getUserId());
        userListDialog.setListener(this);
        userListDialog.show();
    }

    @Override
    public void onLoadMore() {
        // false asks for the next page. The users are appended and the dialog's load-more state is
        // ended, or the result is dropped if the list was closed in the meantime.
        presenter.loadUsers(false, (users, first, hasMore) -> {
            if (userListDialog != null) {
                userListDialog.addUsers(users);
                userListDialog.finishLoadMore();
            }
        });
    }

    @Override
    public void onUserClick(RoomUser user, int position) {
        SeatInfo seat = seatOf(user.getUserId());
        // A user without a seat still gets a card, built on a SeatInfo made from -1, 0, 0, 0 and
        // the user.
        showDetail(seat != null ? seat : new SeatInfo(-1, 0, 0, 0, user));
    }

    @Override
    public void onApprove(RoomUser user, int position) {
        // Approving also closes the user list.
        presenter.approve(user);
        if (userListDialog != null) {
            userListDialog.dismiss();
        }
    }

    @Override
    public void onAvatarClick(RoomUser user, int position) {
        // Opens the contact page routed at /contacts/detail, with the user's id under user_id.
        ARouter.getInstance().build("/contacts/detail").withLong("user_id", user.getUserId()).navigation(this);
    }

    private void showDetail(SeatInfo seat) {
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
        // The seat is kept for onKickOut. Any previous card is closed first, so only one card is
        // open at a time.
        detailSeat = seat;
        detailDialog = new RoomUserDetailDialog(this, seat);
        detailDialog.setUserDetailListener(this);
        detailDialog.show();
    }

    @Override
    public void onToggleOtherMic(SeatInfo seatInfo) {
        // Each card action closes the card before acting. The mics of other users and the user's
        // own mic both go through toggleMic with the card's seat.
        detailDialog.dismiss();
        presenter.toggleMic(seatInfo);
    }

    @Override
    public void onToggleOwnMic(SeatInfo seatInfo) {
        detailDialog.dismiss();
        presenter.toggleMic(seatInfo);
    }

    @Override
    public void onInvite(RoomUser user) {
        detailDialog.dismiss();
        presenter.invite(user);
    }

    @Override
    public void onSendGift(SeatInfo seatInfo) {
        detailDialog.dismiss();
        // The gift page is opened for the id of the user on the seat.
        rooms.openGiftPage(this, seatInfo.getUser().getUserId());
    }

    @Override
    public void onKickOut() {
        detailDialog.dismiss();
        // Kicks the seat stored by showDetail, since this callback carries none.
        presenter.kickOut(detailSeat);
    }

    @Override
    public void onLeaveSeat() {
        detailDialog.dismiss();
        presenter.leaveSeat();
    }

    // ---- the gift banners

    @Override
    public void onGiftClicked(long from, long to) {
        // Only the receiver is used, and the sender id is ignored. If the receiver is seated,
        // tapping the gift banner opens their card.
        SeatInfo seat = seatOf(to);
        if (seat != null) {
            showDetail(seat);
        }
    }

    @Override
    public void onAllFinished() {
    }

    // ---- helpers

    private void onMain(Runnable work) {
        // Event handlers may run off the main thread. The work is posted to the main thread and
        // skipped once the activity is destroyed, so late events do not touch released views.
        runOnUiThread(() -> {
            if (!isDestroyed()) {
                work.run();
            }
        });
    }

    private SeatInfo seatOf(long userId) {
        RoomInfo room = rooms.getRoomInfo();
        if (room != null) {
            // Scans the seats in order. Returns null when there is no room or the user holds no
            // seat.
            for (SeatInfo seat : room.getSeats()) {
                if (seat.getUser() != null && seat.getUser().getUserId() == userId) {
                    return seat;
                }
            }
        }
        return null;
    }

    private void refreshSeats() {
        RoomInfo room = rooms.getRoomInfo();
        if (room != null) {
            seatPanel.setSeats(room.getSeats());
            // After the seats are redrawn, the mic state follows what RoomManager's shouldOpenMic
            // reports.
            setMicEnabled(rooms.shouldOpenMic());
        }
    }

    private void showOnline(RoomInfo room) {
        onlineNumbers.setText(getString(R.string.room_online_numbers, room.getOnlineNum()));
    }

    private void showMessage(RoomMessage message) {
        // A gift message with sender, receiver and gift all present also plays the gift animation.
        // Every message, gift or not, is appended to the list.
        if (message.getMessageContent() instanceof ImRoomGiftBean) {
            ImRoomGiftBean gift = (ImRoomGiftBean) message.getMessageContent();
            if (gift.getFrom_user() != null && gift.getTo_user() != null && gift.getGift_info() != null) {
                mGiftAnimationView.showGift(gift.getFrom_user(), gift.getTo_user(), RoomGift.of(gift.getGift_info()), gift.getNum());
            }
        }
        messageAdapter.addData(message);
        scrollToLast();
    }

    private void scrollToLast() {
        // Guards the empty list, where the last position would be -1.
        if (messageAdapter.getItemCount() > 0) {
            messageView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /** The text of a row of the room's message list. */
    private String textOf(RoomMessage message) {
        Object content = message.getMessageContent();
        // The message type decides the row's text. A row that can't be built returns an empty
        // string rather than null.
        switch (message.getType()) {
            case 1:
                // Type 1 with notify action 3 and a named action user becomes a join line. Any
                // other type 1 becomes the notice label, a colon and the text.
                if (message.getNotifyAction() == 3 && content instanceof ImRoomNtfBean
                        && ((ImRoomNtfBean) content).getAction_user() != null) {
                    return getString(R.string.room_user_join, ((ImRoomNtfBean) content).getAction_user().getShowRemarkName());
                }
                return getString(R.string.room_notice) + ": " + message.getTextContent();
            case RoomMessage.TYPE_CHAT:
                if (content instanceof TextMessage) {
                    TextMessage text = (TextMessage) content;
                    // The sender's name travels in the message's extra; when it is empty, the raw
                    // sender id is shown instead.
                    String name = TextUtils.isEmpty(text.getExtra()) ? message.getSenderId() : text.getExtra();
                    return name + ": " + text.getContent();
                }
                return "";
            case 4:
                return getString(R.string.room_time_up);
            case RoomMessage.TYPE_GIFT:
                if (content instanceof ImRoomGiftBean && ((ImRoomGiftBean) content).getFrom_user() != null
                        && ((ImRoomGiftBean) content).getTo_user() != null
                        && ((ImRoomGiftBean) content).getGift_info() != null) {
                    ImRoomGiftBean gift = (ImRoomGiftBean) content;
                    return getString(R.string.room_gift_message, gift.getFrom_user().getShowRemarkName(),
                            gift.getGift_info().getName(), gift.getNum(), gift.getTo_user().getShowRemarkName());
                }
                return "";
            case 8:
                // Type 8 shows its link's URL, or nothing when there is no link.
                return message.getWebLink() == null ? "" : message.getWebLink().getLinkUrl();
            default:
                return message.getTextContent() == null ? "" : message.getTextContent();
        }
    }

    /**
     * Not static, because convert uses the activity's textOf and its resources.
     */
    private class MessageAdapter extends BaseQuickAdapter<RoomMessage, BaseViewHolder> {
        MessageAdapter() {
            super(R.layout.room_message_item, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomMessage item) {
            helper.setText(R.id.room_message_text, textOf(item));
        }
    }

    private static class OnlineAdapter extends BaseQuickAdapter<RoomUser, BaseViewHolder> {
        OnlineAdapter() {
            super(R.layout.room_online_user_item, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomUser item) {
            FaceImageView avatar = helper.getView(R.id.online_avatar);
            // Each avatar is drawn as a circle from the user's thumbnail.
            avatar.asCircle();
            avatar.loadImage(item.getThumbnailAvatar());
        }

    }
}
