/*
 * Holds the state of the one voice room the user is in: the current RoomInfo with its seat list,
 * the chat message list, messages and VIP join notices buffered before the screen is ready, and
 * gift info. createRoom, enterRoom and leaveRoom call REST endpoints that return their result
 * directly and so block the calling thread; then they join or quit the chat room and the voice
 * channel, set inRoom and pass a RoomActionEnum to listeners through the base class handler. Seat
 * and microphone calls change the local seat list only after a non-null server response, then
 * re-send the speaking users to VoiceEngineManager. Server pushes enter through handleRoomNotify
 * and handleRoomOperation, and every change goes out as an EventBus event.
 */
package vchat.common.voice.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.http.net.exception.RestException;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.agora.VoiceEngineListener;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.agora.VoiceTimeManager;
import vchat.common.entity.GiftInfo;
import vchat.common.entity.GiftsUserBean;
import vchat.common.entity.GotSeatBean;
import vchat.common.entity.RoomGiftsInfo;
import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.entity.WebLink;
import vchat.common.entity.response.AcceptApplySeatResponse;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.entity.response.LeaveVoiceroomResponse;
import vchat.common.entity.response.UserInfo;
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
import vchat.common.greendao.im.room.ImRoomOperationBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.RoomMessage;
import vchat.common.im.bean.RoomOperation;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.ResRoomInfo;
import vchat.common.voice.ResSeatInfo;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomRes;
import vchat.common.voice.SeatInfo;
import vchat.common.widget.CommonToast;

/**
 * 管理房间的进入，离开，以及房间信息的变化，及处理
 */
public class RoomManager extends BaseRoomManager {
    /**
     * Preference key under which saveRoomGifts stores the gift list as JSON and from which
     * getCachedRoomGifts reads it back; clearCachedGifts removes it.
     */
    private static final String ROOM_GIFTS = "ROOM_GIFTS";

    /**
     * Callback fed by notifyActionListeners with the roomAction field each time a message from
     * setRoomAction is handled.
     */
    public interface IRoomActionListener {
        void onRoomAction(RoomActionEnum roomAction);
    }

    /**
     * Holder class: Java runs its static initializer only on first use, so the single RoomManager
     * is built lazily on the first getInstance call, and class initialization allows only one.
     */
    private static final class HOLDER {
        public static final RoomManager instance = new RoomManager();
    }

    public static RoomManager getInstance() {
        return HOLDER.instance;
    }

    /**
     * Copy-on-write set, so a listener can add or remove itself while notifyActionListeners
     * iterates; adding the same listener twice keeps one entry.
     */
    private Set<IRoomActionListener> actionListeners = new CopyOnWriteArraySet<>();

    /**
     * Room currently held, or null when not in one; createRoom, enterRoom and joinExistingRoomSync
     * set it, resetRoomState clears it. Most queries below return false, 0 or null when it is
     * null.
     */
    RoomInfo roomInfo;

    /**
     * Gift info for the current room, set from outside through setGiftInfo and dropped by
     * resetRoomState on every leave or close.
     */
    GiftInfo giftInfo;

    /**
     * Last action handed to setRoomAction. Listeners read this field when the handler message is
     * processed, so two quick calls can both deliver the newer value.
     */
    RoomActionEnum roomAction;

    /**
     * Becomes true only after the chat room and voice channel are joined in createRoom or
     * joinExistingRoomSync; leaveRoom and closeRoom set it back to false. startSpeaking,
     * stopSpeaking and the countdown check it.
     */
    boolean inRoom = false;

    /**
     * Set from outside via setReady. While false, addPendingMessage buffers and VIP joins go into
     * vipUsers; once true, getPendingMessages, getVipUsers and getGiftEffects hand out those
     * buffers and new VIP joins are posted at once.
     */
    boolean ready = false;

    /**
     * Chat history of the current room. Background threads (startRoomThread, the countdown,
     * handler callbacks) append to it while the UI may read it, which is why a copy-on-write list
     * is used.
     */
    List<RoomMessage> messages = new CopyOnWriteArrayList<>();

    /**
     * Messages received after entering but before ready; filled only by addPendingMessage and
     * emptied by clearPendingMessages or resetRoomState.
     */
    List<RoomMessage> pendingMessages = new ArrayList<>();

    //嘉宾加入的时间 如果60s内退出再进入房间则不提示进入消息
    ConcurrentHashMap<Long, Long> lastJoinTimes;

    /**
     * VIP users whose join arrived before ready; read back through getVipUsers and emptied by
     * clearVipUsers or resetRoomState.
     */
    List<RoomUser> vipUsers = new ArrayList<>();

    /**
     * Subscription of the countdown started by startCountDown; kept so a restart or
     * cancelCountDown can unsubscribe it before a time-up message is posted for a room already
     * left.
     */
    Subscriber countDownSubscriber;

    /**
     * One of the two exception codes that handleRoomClosedError turns into a local closeRoom.
     */
    private int errorCodeClosed = 3016;

    /**
     * The other code accepted by handleRoomClosedError; either value leads to closeRoom.
     */
    private int errorCodeDismissed = 3017;

    /**
     * RestException code that makes createRoom and enterRoom ask the server for the current room,
     * leave it and retry once instead of failing.
     */
    private int errorCodeRoomInOther = 3014;

    /**
     * Starts at -1 and is only changed and read through its setter and getter; none of the seat
     * operations in this class update it.
     */
    private int mySeatIndex = -1;

    /**
     * The parameter is not read. The field is nulled last, after the message lists, join-time
     * records, countdown, wheel, VIP list, game, gift-send queue and gift info are all cleared.
     */
    private void resetRoomState(RoomInfo roomInfo) {
        messages.clear();
        // clearJoinTimes also discards the map, so join notices in the next room are never
        // suppressed by times recorded in this one.
        clearJoinTimes();
        cancelCountDown();
        clearPendingMessages();
        WheelGameManager.getInstance().reset();
        vipUsers.clear();
        GameManager.getInstance().close();
        RoomGiftSendManager.getInstance().clear();
        clearGiftInfo();
        this.roomInfo = null;
    }

    public void setMySeatIndex(int mySeatIndex) {
        this.mySeatIndex = mySeatIndex;
    }

    public int getMySeatIndex() {
        return mySeatIndex;
    }

    /**
     * Listeners stay registered across rooms until removeActionListener, so each later action
     * reaches them as well.
     */
    public void addActionListener(IRoomActionListener actionListener) {
        if (actionListeners != null) {
            actionListeners.add(actionListener);
        }
    }

    public synchronized void removeActionListener(IRoomActionListener actionListener) {
        if (actionListeners != null) {
            actionListeners.remove(actionListener);
        }
    }

    /**
     * Stores the action before sending empty message 0, so the handler's callback finds it in
     * place; listeners then run on the handler's thread, not on the caller's, even when the caller
     * is a background task such as closeRoom.
     */
    public void setRoomAction(RoomActionEnum roomAction) {
        this.roomAction = roomAction;
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onRoomActionMessage() {
        // Uses whatever roomAction holds at this moment, not the value it had when the message was
        // sent.
        notifyActionListeners();
    }

    private void notifyActionListeners() {
        if (actionListeners != null) {
            // Each listener gets the same action; iterating the copy-on-write set sees a snapshot,
            // so a listener removed during the loop still gets this call.
            for (IRoomActionListener listener : actionListeners) {
                listener.onRoomAction(roomAction);
            }
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Outside the window between joining and ready the message is dropped, not queued.
     */
    public void addPendingMessage(RoomMessage content) {
        if (inRoom && !ready) {
            pendingMessages.add(content);
        }
    }

    /**
     * Returns the live list, not a copy, and does not empty it; the caller clears it with
     * clearPendingMessages after use. Before ready, or when not in a room, it returns null.
     */
    public List<RoomMessage> getPendingMessages() {
        if (inRoom && ready && pendingMessages != null) {
            return pendingMessages;
        }
        return null;
    }

    public void clearPendingMessages() {
        pendingMessages.clear();
    }

    /**
     * Same rule as getPendingMessages: the live list once in a room and ready, otherwise null.
     */
    public synchronized List<RoomUser> getVipUsers() {
        if (inRoom && ready && vipUsers != null) {
            return vipUsers;
        }
        return null;
    }

    public void clearVipUsers() {
        vipUsers.clear();
    }

    /**
     * Appends without checking inRoom, so messages added after a leave stay until the next
     * resetRoomState.
     */
    public void addMessage(RoomMessage content) {
        messages.add(content);
    }

    public List getMessages() {
        return messages;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public synchronized void clearGiftInfo() {
        giftInfo = null;
    }

    /**
     * Passes the three counters to RoomInfo; with no current room the call is ignored.
     */
    public synchronized void updateRoomStats(long hot, long support, long diamond) {
        if (roomInfo != null) {
            roomInfo.updateStats(hot, support, diamond);
        }
    }

    /**
     * Turns a server reply into a RoomInfo: each seat is copied into a SeatInfo, the list is
     * sorted by seat id so list position follows seat id, and the wheel info of the new room is
     * pushed into WheelGameManager as a side effect. The response and its data must be non-null.
     * Example: ids 3, 1, 2 become positions 0, 1, 2 holding ids 1, 2, 3.
     */
    public RoomInfo parseRoomInfo(RoomRes res) {
        ResRoomInfo resRoomInfo = res.getData();
        List<SeatInfo> seats = new ArrayList<>();
        int maxIndex = 0;
        for (ResSeatInfo seatInfo : resRoomInfo.getSeats()) {
            maxIndex = Math.max(maxIndex, seatInfo.getSeatId());
            SeatInfo info = new SeatInfo(seatInfo.getSeatId(), seatInfo.getMicStatus(), seatInfo.getOpenStatus(), seatInfo.getStatus(), seatInfo.getUser());
            seats.add(info);
        }

        // Ascending order by seat id; equal ids compare as 0, and since Collections.sort is stable
        // they keep the server's relative order.
        Collections.sort(seats, new Comparator<SeatInfo>() {
            @Override
            public int compare(SeatInfo o1, SeatInfo o2) {
                if (o1.getSeatId() == o2.getSeatId()) {
                    return 0;
                }
                return o1.getSeatId() > o2.getSeatId() ? 1 : -1;
            }
        });

        RoomInfo roomInfo = resRoomInfo.toRoomInfo(seats);
        // Every parse overwrites the wheel info, including parses for getRoomInfoById and
        // getCurrentRoom, not only for the room being joined.
        WheelGameManager.getInstance().setWheelInfo(roomInfo.getWheelInfo());

        return roomInfo;
    }

    //用于刷新的时候更新 RoomInfo
    public synchronized void updateRoomInfo(RoomInfo roomInfo) {
        if (roomInfo != null && this.roomInfo != null) {
            this.roomInfo.setAnnouncement(roomInfo.getAnnouncement());
            this.roomInfo.setRoomName(roomInfo.getRoomName());
            this.roomInfo.setOnlineNum(roomInfo.getOnlineNum());
            List<SeatInfo> seatInfos = this.roomInfo.getSeats();
            if (seatInfos != null) {
                for (SeatInfo currentSeat : seatInfos) {
                    //逐个寻找这个坑位对应的 seatInfo
                    SeatInfo newSeat = findSeatInRoom(currentSeat.getSeatId(), roomInfo);
                    if (newSeat != null) {
                        currentSeat.setMicStatus(newSeat.getMicStatus());
                        currentSeat.setOpenStatus(newSeat.getOpenStatus());
                        currentSeat.setStatus(newSeat.getStatus());

                        // A missing user or user id 0 in the new info empties the seat by setting
                        // the kept user's id to 0, which the occupancy checks treat as free; a
                        // different id replaces the user object; the same id keeps the old object,
                        // so local flags such as speaking survive the refresh.
                        UserBase currentUser = currentSeat.getUser();
                        RoomUser newUser = newSeat.getUser();
                        if (newUser != null) {
                            if (newUser.getUserId() == 0) {
                                if (currentUser != null) {
                                    currentUser.setUserId(0);
                                }
                            } else {
                                if (currentUser == null || currentUser.getUserId() != newUser.getUserId()) {
                                    currentSeat.setUser(newUser);
                                }
                            }
                        } else {
                            if (currentUser != null) {
                                currentUser.setUserId(0);
                            }
                        }
                    }
                }
            }
            RoomInfoChangeEvent event = new RoomInfoChangeEvent();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Linear search by seat id; null when the room, its seat list or the id is missing.
     */
    private SeatInfo findSeatInRoom(int seatIndex, RoomInfo roomInfo) {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                for (SeatInfo seatInfo : seats) {
                    if (seatInfo.getSeatId() == seatIndex) {
                        return seatInfo;
                    }
                }
            }
        }
        return null;
    }

    //刷新房间
    public void refreshRoom() {
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                RoomInfo roomInfo = RoomManager.this.roomInfo;
                if (roomInfo != null) {
                    roomInfo.refresh();
                }
                return true;
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * Asks the server which room the user is in now and parses it without joining; createRoom and
     * enterRoom use it to recover from errorCodeRoomInOther.
     */
    public RoomInfo getCurrentRoom() {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/GetCurrentRoom");
        RoomRes res = builder.build(RoomRes.class).execute();
        return parseRoomInfo(res);
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * Builds a fresh RoomUser from the logged-in profile on each call, so two calls give two
     * distinct objects with the same id.
     */
    public RoomUser getSelfRoomUser() {
        UserInfo selfInfo = UserManager.getInstance().getUserInfo();
        RoomUser roomUser = new RoomUser();
        roomUser.setUserId(selfInfo.userId);
        roomUser.setAvatar(selfInfo.avatar);
        roomUser.setNickname(selfInfo.nickname);
        roomUser.setBirthday(selfInfo.birthday);
        roomUser.setType(selfInfo.type);
        roomUser.setVip(selfInfo.is_vip);
        return roomUser;
    }

    //注意，如果返回 true ，表示要进行离开房间的清理　动作。 否则说明已经不在房间中了，不用做清理动作了
    public boolean leaveCurrentRoom() {
        // leaveRoom posts LEAVE_ROOM itself and blocks on network calls; the branch below posts
        // LEAVE_ROOM directly so listeners tear down their UI even when no room is held.
        if (roomInfo != null) {
            leaveRoom(roomInfo);
            return true;
        }
        setRoomAction(RoomActionEnum.LEAVE_ROOM);
        return false;
    }

    //停止游戏
    public boolean stopGame() {
        // Stops the game through GameManager and returns true in every case.
        GameManager.getInstance().stop();
        return true;
    }

    /**
     * The seat is marked open locally only when the response is non-null, but the method returns
     * true whatever the response.
     */
    public boolean openSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/OpenSeat");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            onSeatOpened(seatId);
        }
        return true;
    }

    /**
     * Sets openStatus 1 on the first seat with this id; no event is posted here, so callers follow
     * it with postSeatUpdate when the UI must redraw.
     */
    public void onSeatOpened(int seatId) {
        if (roomInfo != null) {
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatId) {
                    seat.setOpenStatus(1);
                    break;
                }
            }
        }
    }

    public boolean closeSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/CloseSeat");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            onSeatClosed(seatId);
        }
        return true;
    }

    //关闭座位
    public void onSeatClosed(int seatId) {
        if (roomInfo != null) {
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatId) {
                    seat.setOpenStatus(0);
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when the server answered; the local mic state is changed in that case
     * only.
     */
    public boolean openMicrophone(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/OpenMicrophone");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            onMicrophoneOpened(seatId);
            return true;
        }
        return false;
    }

    //打开／关闭麦克风
    public void onMicrophoneOpened(int seatId) {
        if (roomInfo != null) {
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatId) {
                    if (seat.getUser() != null && seat.getUser().getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setMicEnabled(true);
                    }
                    seat.setMicStatus(1);
                    //刷新 voiceUsers
                    refreshVoiceUsers(roomInfo);
                    break;
                }
            }
        }
    }

    /**
     * Two passes over the seats: the first counts seats with a user, micStatus 1 and openStatus 1
     * to size the array, the second fills it with those user ids in seat order. Example: seats
     * (user 11, mic 1, open 1), (user 12, mic 0), (empty) give [11]. When the count is 0
     * setVoiceUsers is not called, so the engine keeps its previous list.
     */
    private void refreshVoiceUsers(RoomInfo roomInfo) {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                //开启麦克风
                int openedMicCount = 0;
                for (SeatInfo seat : seats) {
                    if (seat.getUser() != null && seat.getMicStatus() == 1 && seat.getOpenStatus() == 1) {
                        openedMicCount++;
                    }
                }
                if (openedMicCount > 0) {
                    long[] voiceUsers = new long[openedMicCount];
                    int index = 0;
                    for (SeatInfo seat : seats) {
                        UserBase user = seat.getUser();
                        if (user != null && seat.getMicStatus() == 1 && seat.getOpenStatus() == 1) {
                            voiceUsers[index++] = user.getUserId();
                        }
                    }
                    VoiceEngineManager.getInstance().setVoiceUsers(voiceUsers);
                }
            }
        }
    }

    /**
     * Besides muting the local mic for the own seat, clears the occupant's speaking flag so the
     * speaking indicator does not stay on after the mic is closed.
     */
    private void onMicrophoneClosed(int seatId) {
        if (roomInfo != null) {
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatId) {
                    if (seat.getUser() != null && seat.getUser().getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setMicEnabled(false);
                    }
                    if (seat.getUser() != null) {
                        seat.getUser().setSpeaking(false);
                    }
                    seat.setMicStatus(0);
                    //刷新 voiceUsers
                    refreshVoiceUsers(roomInfo);
                    break;
                }
            }
        }
    }


    /**
     * Mirror of openMicrophone: true and local update only when the server answered.
     */
    public boolean closeMicrophone(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/CloseMicrophone");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            onMicrophoneClosed(seatId);
            return true;
        }
        return false;
    }

    //拒绝／同意上麦
    public boolean refuseSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/RefuseSit");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        builder.build(GotSeatBean.class).execute();
        return true;
    }

    /**
     * Places the current user on the seat id returned by the server, which may differ from the one
     * requested, then posts a seat update.
     */
    public boolean agreeSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/AgreeSit");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        GotSeatBean res = builder.build(GotSeatBean.class).execute();
        if (res != null) {
            takeSeat(res.getSeat_id());
            postSeatUpdate();
            return true;
        }
        return false;
    }

    //自动上麦
    public boolean autoSit(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/AutoSit");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        GotSeatBean res = builder.build(GotSeatBean.class).execute();
        if (res != null) {
            takeSeat(res.getSeat_id());
            postSeatUpdate();
            return true;
        }
        return false;
    }

    //抱下坑
    public boolean kickOutSeat(long roomId, int seatId, long targetUserId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/KickOutSeat");
        builder.params("room_id", roomId);
        builder.params("sitting_user_id", targetUserId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            removeUserFromSeat(seatId, targetUserId);
            postSeatUpdate();
            return true;
        }
        return false;
    }

    //下麦
    public boolean leaveSeat(long roomId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/LeaveSeat");
        builder.params("room_id", roomId);
        builder.params("seat_id", seatId);
        BaseResponse res = builder.build(BaseResponse.class).execute();
        if (res != null) {
            removeSelfFromSeat(seatId);
            postSeatUpdate();
            return true;
        }
        return false;
    }

    //上麦
    public boolean acceptApplySeat(long roomId, long userId, int seatId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/ApplySet");
        builder.params("room_id", roomId);
        builder.params("set_user_id", userId);
        builder.params("seat_id", seatId);
        builder.params("action", 1);
        AcceptApplySeatResponse res = builder.build(AcceptApplySeatResponse.class).execute();
        return res != null;
    }

    /**
     * Default user id 0 means no preselection, so the gift page opens at position 0.
     */
    public void openRoomGifts(Context activity) {
        openGiftPage(activity, 0);
    }

    /**
     * Collects occupied seats (user id not 0) in seat order and opens the gift route with that
     * list. default_pos is the index of defaultUserId inside this filtered list, not the seat
     * position. Example: seats [user 5, empty, user 9] with default 9 give users [5, 9] and pos 1;
     * an id not seated leaves pos 0. Does nothing when no room is held.
     */
    public void openGiftPage(Context context, long defaultUserId) {
        RoomInfo roomInfo = RoomManager.getInstance().getRoomInfo();
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            RoomGiftsInfo roomGiftsInfo = new RoomGiftsInfo();
            roomGiftsInfo.setRoomId(roomInfo.getRoomId());
            List<GiftsUserBean> users = new ArrayList<>();
            int seatIndex = 0;
            int pos = 0;
            for (SeatInfo seat : seats) {
                if (seat.getUser() != null && seat.getUser().getUserId() != 0) {
                    GiftsUserBean userBean = new GiftsUserBean();
                    userBean.setSeatId(seat.getSeatId());
                    userBean.setUserId(seat.getUser().getUserId());
                    userBean.setImageUrl(seat.getUser().getThumbnailAvatar());
                    userBean.setText(seat.getUser().getNickname());
                    users.add(userBean);
                    seatIndex++;
                    if (defaultUserId != 0) {
                        if (userBean.getUserId() == defaultUserId) {
                            pos = seatIndex - 1;
                        }
                    }
                }
            }
            roomGiftsInfo.setUsers(users);
            Postcard postcard = ARouter.getInstance().build("/message/room/gift");
            postcard.withInt("default_pos", pos);
            postcard.withParcelable("room_gifts_info", roomGiftsInfo);
            postcard.navigation(context);
        }
    }

    /**
     * Without a room the messages page is not opened and LEAVE_ROOM is sent instead, so listeners
     * close room screens.
     */
    public void openRoomMessages(Context context) {
        if (roomInfo != null) {
            ARouter.getInstance().build("/message/voiceroom").navigation(context);
        } else {
            setRoomAction(RoomActionEnum.LEAVE_ROOM);
        }
    }

    /**
     * The index is a list position, not a seat id; only the upper bound is checked, so it must not
     * be negative.
     */
    public SeatInfo getSeatInfo(int index) {
        if (roomInfo != null && index < roomInfo.getSeats().size()) {
            return roomInfo.getSeats().get(index);
        }
        return null;
    }

    /**
     * Position-based like getSeatInfo, with no bounds check, so the index must be within the seat
     * list. A seat counts as occupied only with a user whose id is not 0.
     */
    public boolean isSeatOccupied(int seatIndex) {
        if (roomInfo != null) {
            SeatInfo seatInfo = roomInfo.getSeats().get(seatIndex);
            if (seatInfo.getUser() != null && seatInfo.getUser().getUserId() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the position-based helpers, this matches by seat id and tests micStatus, not
     * openStatus.
     */
    public boolean isSeatOpened(int seatIndex) {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                for (SeatInfo seat : seats) {
                    if (seat.getSeatId() == seatIndex && seat.getMicStatus() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Position-based; true only for a seat without a real occupant (null user or id 0) whose
     * openStatus is not 0. Example: empty seat with openStatus 0 gives false.
     */
    public boolean canTakeSeat(int seatIndex) {
        if (roomInfo != null) {
            SeatInfo seatInfo = roomInfo.getSeats().get(seatIndex);
            if (seatInfo.getUser() != null && seatInfo.getUser().getUserId() != 0) {
                return false;
            }
            if (seatInfo.getOpenStatus() == 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Position-based; reads openStatus, true for any value other than 0.
     */
    public boolean isSeatMicOpen(int seatIndex) {
        if (roomInfo != null) {
            SeatInfo seatInfo = roomInfo.getSeats().get(seatIndex);
            return seatInfo.getOpenStatus() != 0;
        }
        return false;
    }

    /**
     * Matches the own user id against each occupant; an id of 0 never counts.
     */
    public boolean isSelfOnSeat() {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                long selfUserId = UserManager.getInstance().getUserInfo().userId;
                for (SeatInfo seat : seats) {
                    if (seat.getUser() != null) {
                        if (seat.getUser().getUserId() != 0 && seat.getUser().getUserId() == selfUserId) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Dereferences roomInfo directly, so it must only be called while a room is held. Users with
     * id 0 are not counted.
     */
    public int getOccupiedSeatCount() {
        List<SeatInfo> seats = roomInfo.getSeats();
        if (seats != null) {
            int occupiedSeatCount = 0;
            for (SeatInfo seat : seats) {
                UserBase user = seat.getUser();
                if (user != null && user.getUserId() != 0) {
                    occupiedSeatCount++;
                }
            }
            return occupiedSeatCount;
        }
        return 0;
    }

    /**
     * First removes the current user from whatever seat holds them, so they never appear twice,
     * then puts a fresh self RoomUser on the seat with this id and sets mic 1. If no seat has the
     * id, the user ends up removed from the old seat and on none. The speaking list is not rebuilt
     * here.
     */
    public void takeSeat(int seatIndex) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            roomInfo.removeSeatUser(getSelfRoomUser().getUserId());
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatIndex) {
                    VoiceEngineManager.getInstance().setMicEnabled(true);
                    seat.setMicStatus(1);
                    seat.setUser(getSelfRoomUser());
                    break;
                }
            }
        }
    }

    /**
     * Empties the seat by setting its user to null, and only when the occupant is the current
     * user; a seat held by someone else is left untouched.
     */
    public void removeSelfFromSeat(int seatId) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();

            UserInfo selfInfo = UserManager.getInstance().getUserInfo();
            for (SeatInfo seat : seats) {
                if (seat.getSeatId() == seatId) {
                    if (seat.getUser() != null && selfInfo.userId == seat.getUser().getUserId()) {
                        VoiceEngineManager.getInstance().setMicEnabled(false);
                        seat.setUser(null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empties the seat whoever sits there; userId only decides whether the local mic is switched
     * off. The speaking list is rebuilt afterwards.
     */
    public void removeUserFromSeat(int seatId, long userId) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            for (SeatInfo seat : seats) {
                if (seat.getSeatId() == seatId) {
                    if (userId == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setMicEnabled(false);
                    }

                    seat.setUser(null);

                    refreshVoiceUsers(roomInfo);
                    break;
                }
            }
        }
    }

    /**
     * Removing the user from every seat first turns a move between seats into one entry; the new
     * seat gets mic 1 and the user object from the notification.
     */
    public void onUserTookSeat(int seatId, RoomUser user) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            roomInfo.removeSeatUser(user.getUserId());
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getSeatId() == seatId) {
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setMicEnabled(true);
                    }

                    seat.setMicStatus(1);
                    seat.setUser(user);

                    refreshVoiceUsers(roomInfo);
                    break;
                }
            }
        }
    }

    /**
     * Finds the seat by user id, not seat id, and empties the first match. postSeatUpdate runs
     * even when no room is held or the user was not seated. user must be non-null.
     */
    private void onUserLeftSeat(UserBase user) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            for (SeatInfo seat : roomInfo.getSeats()) {
                if (seat.getUser() != null && seat.getUser().getUserId() == user.getUserId()) {
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        VoiceEngineManager.getInstance().setMicEnabled(false);
                    }
                    seat.setUser(null);

                    refreshVoiceUsers(roomInfo);
                    break;
                }
            }
        }
        postSeatUpdate();
    }

    /**
     * Sets the engine mic from the seat rules of the given room; a null room leaves the mic as it
     * is.
     */
    public void updateMicState(RoomInfo roomInfo) {
        if (roomInfo != null) {
            VoiceEngineManager.getInstance().setMicEnabled(shouldOpenMicForRoom(roomInfo));
        }
    }

    /**
     * True only when the current user sits on a seat with micStatus 1 and openStatus 1; not being
     * seated gives false.
     */
    public boolean shouldOpenMicForRoom(RoomInfo roomInfo) {
        if (roomInfo != null) {
            SeatInfo seat = findSelfSeat(roomInfo);
            if (seat != null && seat.getMicStatus() == 1 && seat.getOpenStatus() == 1) {
                LogUtil.info("alex_room", "需要打开mic");
                return true;
            }
        }
        LogUtil.info("alex_room", "需要关闭mic");
        return false;
    }

    //房间内更改用户信息
    public RoomUser updateRoomUser(User user) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                for (SeatInfo seat : seats) {
                    RoomUser roomUser = seat.getUser();
                    if (roomUser != null && roomUser.getUserId() == user.getUserId()) {
                        roomUser.setVip(user.getVip());
                        roomUser.setSign(user.getSign());
                        roomUser.setBirthday(user.getBirthday());
                        roomUser.setNick_id(user.getNick_id());
                        return roomUser;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Carries no data; subscribers re-read the seat list from getRoomInfo.
     */
    public void postSeatUpdate() {
        RoomSeatUpdateEvent event = new RoomSeatUpdateEvent();
        EventBus.getDefault().post(event);
    }

    //修改房间公告
    public void setAnnouncement(String msg) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            roomInfo.setAnnouncement(msg);
        }
    }

    /**
     * Position of the seat id in the sorted list. A missing id also returns 0, so it cannot be
     * told apart from the first seat.
     */
    public int getSeatPosition(int seatId) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                int position = 0;
                for (SeatInfo seat : seats) {
                    if (seat.getSeatId() == seatId) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return 0;
    }

    /**
     * Same rule as shouldOpenMicForRoom, applied to the held room.
     */
    public boolean shouldOpenMic() {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            SeatInfo seat = findSelfSeat(roomInfo);
            if (seat != null && seat.getMicStatus() == 1 && seat.getOpenStatus() == 1) {
                LogUtil.info("alex_room", "需要打开mic");
                return true;
            }
        }
        LogUtil.info("alex_room", "需要关闭mic");
        return false;
    }

    /**
     * First seat whose occupant id equals the current user's id, or null.
     */
    public SeatInfo findSelfSeat(RoomInfo roomInfo) {
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            if (seats != null) {
                for (SeatInfo seat : seats) {
                    UserBase user = seat.getUser();
                    if (user != null && user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        return seat;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares the owner of the held room with the logged-in user; false when no room is held.
     */
    public boolean isRoomOwner() {
        RoomInfo roomInfo = this.roomInfo;
        return roomInfo != null && roomInfo.getOwner().getUserId() == UserManager.getInstance().getUserInfo().userId;
    }

    /**
     * Returns null when nothing is cached; otherwise the stored JSON is parsed back into a
     * GiftToolsResponse.
     */
    public GiftToolsResponse getCachedRoomGifts() {
        String giftToolsResponseStr = SPUtils.getInstance().getString(ROOM_GIFTS);
        GiftToolsResponse giftToolsResponse = null;
        if (!TextUtils.isEmpty(giftToolsResponseStr)) {
            giftToolsResponse = (GiftToolsResponse) GsonUtil.fromJson(giftToolsResponseStr, GiftToolsResponse.class);
            LogUtil.debug("alex_room", "取到缓存礼物列表");
        }
        return giftToolsResponse;
    }

    /**
     * A null argument leaves the previous cache in place.
     */
    public void saveRoomGifts(GiftToolsResponse roomGifts) {
        if (roomGifts != null) {
            LogUtil.debug("alex_room", "保存礼物列表");
            SPUtils.getInstance().put(ROOM_GIFTS, GsonUtil.toJson(roomGifts));
        }
    }

    public void clearCachedGifts() {
        LogUtil.debug("alex_room", "清空保存礼物列表");
        SPUtils.getInstance().remove(ROOM_GIFTS);
    }

    /**
     * The check is repeated inside the thread because the room may have been left before it runs.
     * Local audio is switched off only when the user should have an open mic, and audio as a whole
     * is switched off in every case.
     */
    public void startSpeaking() {
        if (roomInfo != null && inRoom) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (roomInfo != null && inRoom) {
                        if (shouldOpenMic())
                            VoiceEngineManager.getInstance().setLocalAudioEnabled(false);
                        VoiceEngineManager.getInstance().setAudioEnabled(false);
                    }
                }
            }).start();
        }
    }

    /**
     * Inverse of startSpeaking: switches audio back on, and local audio too when the user should
     * have an open mic.
     */
    public void stopSpeaking() {
        if (roomInfo != null && inRoom) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (roomInfo != null && inRoom) {
                        if (shouldOpenMic())
                            VoiceEngineManager.getInstance().setLocalAudioEnabled(true);
                        VoiceEngineManager.getInstance().setAudioEnabled(true);
                    }
                }
            }).start();
        }
    }

    public void setVoiceEngineListener(VoiceEngineListener voiceEngineListener) {
        VoiceEngineManager.getInstance().setListener(voiceEngineListener);
    }

    //创建房间 费原子操作，需要检查是否需要离开原来所在的房间
    public RoomInfo createRoom(String roomTitle, int roomCategory, int type) {
        synchronized (this) {
            //如果已经在房间中了，要离开之前的房间
            if (roomInfo != null && inRoom) {
                leaveRoom(roomInfo);
            }
            RoomRes roomRes;
            try {
                RestClientBuilder builder = RestClient.builder();
                // The name is cut to at most 20 UTF-16 units: a 25-char title keeps its first 20,
                // an 8-char title stays as is.
                builder.params("name", roomTitle.subSequence(0, Math.min(roomTitle.length(), 20)));
                builder.params("category", roomCategory);
                builder.params("need_apply_microphone", type);
                builder.url("/xchat/voiceRoom/voiceRoomApi/CreateVoiceRoom");
                roomRes = builder.build(RoomRes.class).execute();
            } catch (RestException e) {
                if (e.getCode() != errorCodeRoomInOther) {
                    throw e;
                }
                LogUtil.debug("alex_room", "创建的时候发现在其它房间,先查询");
                RoomInfo info = getCurrentRoom();
                // Without a known current room the conflict cannot be resolved, so the original
                // exception is rethrown.
                if (info == null) {
                    //拿不到房间就无法创建房间了
                    throw e;
                }
                LogUtil.debug("alex_room", "查询到当前房间：" + info.getRoomId());
                leaveRoom(info);
                RestClientBuilder builder = RestClient.builder();
                builder.params("name", roomTitle.subSequence(0, Math.min(roomTitle.length(), 20)));
                builder.params("category", roomCategory);
                builder.params("need_apply_microphone", type);
                builder.url("/xchat/voiceRoom/voiceRoomApi/CreateVoiceRoom");
                // The retry has no recovery of its own; a second failure propagates to the caller.
                roomRes = builder.build(RoomRes.class).execute();
            }
            RoomInfo roomInfo = parseRoomInfo(roomRes);
            LogUtil.debug("alex_room", "创建房间成功：" + roomInfo.getRoomId());

            if (roomInfo != null) {
                // A newly created room gets a new chat room through createChatRoom rather than a
                // join.
                RongyunStatus connectStatus = createChatRoom(roomInfo.getRongyunId());
                if (connectStatus.isSuccess()) {
                    LogUtil.debug("alex_room", "加入融云房间成功,id：" + roomInfo.getRongyunId());
                    VoiceEngineManager.getInstance().joinChannel(roomInfo.getVoiceToken(), String.valueOf(roomInfo.getRoomId()));
                    LogUtil.debug("alex_room", "加入声网房间成功,id：" + roomInfo.getRongyunId());
                    // inRoom and roomInfo are set before startRoomThread because scheduleWebLink
                    // reads this.roomInfo and the countdown checks inRoom.
                    inRoom = true;
                    this.roomInfo = roomInfo;
                    startRoomThread(roomInfo, true, true);
                    setRoomAction(RoomActionEnum.JOINED_ROOM);
                    return roomInfo;
                } else {
                    // If throwRongyunError returns instead of throwing, control falls through to
                    // return null.
                    throwRongyunError(connectStatus);
                }
            } else {
                throwRoomException("create failed");
            }

            return null;
        }
    }

    /**
     * Posts CLOSE_ROOM at once, then in the background leaves the voice channel and quits the chat
     * room with all errors swallowed, and makes no server call. handleRoomClosedError uses it when
     * the server reports the room as gone.
     */
    public void closeRoom() {
        postRoomOperation(RoomOperation.CLOSE_ROOM, null, 0);
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                //不需要调接口
                try {
                    VoiceEngineManager.getInstance().leaveChannel();
                    if (roomInfo != null) {
                        quitChatRoom(roomInfo.getRongyunId());
                    }
                } catch (Exception e) {
                }
                // LEAVE_ROOM is queued before inRoom and the room are reset, so listeners may run
                // while the state is still being cleared.
                setRoomAction(RoomActionEnum.LEAVE_ROOM);
                inRoom = false;
                resetRoomState(roomInfo);
                return true;
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * Runs leaveRoom in the background with its result and errors ignored; does nothing when no
     * room is held.
     */
    public void closeRoomAsync() {
        if (roomInfo != null) {
            RxTools2Kt.exec(new IExec<Boolean>() {
                @Override
                public Boolean doInBackground() throws Exception {
                    leaveRoom(roomInfo);
                    return true;
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                }
            }, RoomManager.class);
        }
    }

    /**
     * Order: leave the voice channel, quit the chat room, tell the server, reset local state. If
     * quitting the chat room fails, the server is not told and state is not reset. Ownership,
     * which picks CloseVoiceRoom or LeaveVoiceRoom, is read from the held room, not the argument,
     * and the held state is reset even when the argument is another room.
     */
    public boolean leaveRoom(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return false;
        }
        VoiceEngineManager.getInstance().leaveChannel();

        RongyunStatus disconnectStatus = quitChatRoom(roomInfo.getRongyunId());
        if (!disconnectStatus.isSuccess()) {
            throwRongyunError(disconnectStatus);
            return false;
        }

        if (isRoomOwner()) {
            RestClientBuilder builder = RestClient.builder();
            builder.params("room_id", roomInfo.getRoomId());
            builder.url("/xchat/voiceRoom/voiceRoomApi/CloseVoiceRoom");
            // A RestException here propagates before the state reset below, so inRoom and roomInfo
            // keep their values.
            builder.build(LeaveVoiceroomResponse.class).execute();
        } else {
            RestClientBuilder builder = RestClient.builder();
            builder.params("room_id", roomInfo.getRoomId());
            builder.url("/xchat/voiceRoom/voiceRoomApi/LeaveVoiceRoom");
            builder.build(LeaveVoiceroomResponse.class).execute();
        }
        setRoomAction(RoomActionEnum.LEAVE_ROOM);
        inRoom = false;
        resetRoomState(this.roomInfo);
        return true;
    }

    //进入房间
    public RoomInfo enterRoom(long roomId) {
        synchronized (this) {
            boolean needJoin = false;
            RoomInfo newRoomInfo = null;
            if (roomInfo != null) {
                if (roomInfo.getRoomId() == roomId) {
                    //说明已经在这个房间中了，直接返回就行了
                    if (roomInfo.getRoomId() == roomId) {
                       newRoomInfo = roomInfo;
                    }
                    needJoin = false;
                } else {
                    leaveRoom(roomInfo);
                    needJoin = true;
                }
            } else {
                needJoin = true;
            }
            if (needJoin) {
                try {
                    RestClientBuilder builder = RestClient.builder();
                    builder.params("room_id", roomId);
                    builder.url("/xchat/voiceRoom/voiceRoomApi/EnterVoiceRoom");
                    RoomRes roomRes = builder.build(RoomRes.class).execute();
                    newRoomInfo = parseRoomInfo(roomRes);
                    LogUtil.debug("alex_room", "加入房间成功：" + roomId);
                    // Assigned before startRoomThread so scheduleWebLink finds the new room;
                    // inRoom stays false until joinExistingRoomSync succeeds.
                    this.roomInfo = newRoomInfo;
                    startRoomThread(newRoomInfo, true, false);
                } catch (RestException e) {
                    //先退出原来那个房间
                    if (e.getCode() != errorCodeRoomInOther) {
                        throw e;
                    }
                    LogUtil.debug("alex_room", "加入的时候发现在其它房间,先查询");
                    newRoomInfo = getCurrentRoom();
                    if (newRoomInfo == null) {
                        //拿不到房间就无法进入房间了
                        throw e;
                    }
                    LogUtil.debug("alex_room", "查询到当前房间：" + newRoomInfo.getRoomId());
                    // When the server already has the user in the requested room, that info is
                    // joined without another EnterVoiceRoom call and without startRoomThread, so
                    // no welcome message or countdown is started on this path.
                    if (newRoomInfo.getRoomId() != roomId) {
                        leaveRoom(newRoomInfo);
                        //再次进入房间
                        RestClientBuilder builder = RestClient.builder();
                        builder.params("room_id", roomId);
                        builder.url("/xchat/voiceRoom/voiceRoomApi/EnterVoiceRoom");
                        RoomRes roomRes = builder.build(RoomRes.class).execute();
                        newRoomInfo = parseRoomInfo(roomRes);
                        this.roomInfo = newRoomInfo;
                        startRoomThread(newRoomInfo, true, false);
                    }
                }
            }

            // A null room here makes joinExistingRoomSync throw through throwRoomException.
            joinExistingRoomSync(newRoomInfo, true);
            return newRoomInfo;
        }
    }

    //加入融云和声网房间，融云房间不存在时重新创建
    private RoomInfo joinExistingRoomSync(RoomInfo roomInfo, boolean openMic) {
        LogUtil.debug("alex_room", "joinExistRoomSync start：" + roomInfo + "  " + openMic);
        if (roomInfo == null) {
            throwRoomException("join failed");
            return null;
        }
        RongyunStatus joinStatus = joinChatRoom(roomInfo.getRongyunId());
        if (joinStatus.isSuccess()) {
            LogUtil.debug("alex_room", "加入融云房间成功，融云id：" + roomInfo.getRongyunId());
            VoiceEngineManager.getInstance().joinChannel(roomInfo.getVoiceToken(), String.valueOf(roomInfo.getRoomId()));
            LogUtil.debug("alex_room", "加入声网房间成功");
            if (openMic) {
                // The mic follows the seat state: on only when the user already holds an open seat
                // with mic 1.
                VoiceEngineManager.getInstance().setMicEnabled(shouldOpenMicForRoom(roomInfo));
            }
            refreshVoiceUsers(roomInfo);
            setRoomAction(RoomActionEnum.JOINED_ROOM);
            inRoom = true;
            this.roomInfo = roomInfo;
            return roomInfo;
        }
        if (!joinStatus.isRoomNotExist()) {
            throwRongyunError(joinStatus);
            return null;
        }
        LogUtil.debug("alex_room", "融云房间不存在，重新建一个房间");
        RongyunStatus createStatus = createChatRoom(roomInfo.getRongyunId());
        if (!createStatus.isSuccess()) {
            throwRongyunError(createStatus);
            return null;
        }
        VoiceEngineManager.getInstance().joinChannel(roomInfo.getVoiceToken(), String.valueOf(roomInfo.getRoomId()));
        if (openMic) {
            VoiceEngineManager.getInstance().setMicEnabled(shouldOpenMicForRoom(roomInfo));
        }
        refreshVoiceUsers(roomInfo);
        setRoomAction(RoomActionEnum.JOINED_ROOM);
        inRoom = true;
        this.roomInfo = roomInfo;
        return roomInfo;
    }

    /**
     * Fetches a room without joining it; parseRoomInfo still replaces WheelGameManager's wheel
     * info with this room's.
     */
    public RoomInfo getRoomInfoById(long roomId) {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/GetRoomInfo");
        builder.params("room_id", roomId);
        RoomRes roomRes = builder.build(RoomRes.class).execute();
        return parseRoomInfo(roomRes);
    }

    /**
     * Marks every occupant with this id for the animation. The event carries the last matching
     * position, or 0 when no seat matches, and is posted in both cases.
     */
    public void onGameGiftResult(long userId, String imageUrl, String animationUrl) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            int index = 0;
            for (int i = 0; i < seats.size(); i++) {
                RoomUser user = seats.get(i).getUser();
                if (user != null && user.getUserId() == userId) {
                    user.setPlayAnimation(true);
                    user.setAnimationUrl(animationUrl);
                    user.setResultImageUrl(imageUrl);
                    index = i;
                }
            }
            GameGiftEvent giftEvent = new GameGiftEvent();
            giftEvent.setSeatIndex(index);
            EventBus.getDefault().post(giftEvent);
        }
    }

    /**
     * Appends a type 4 message and posts it; only reached from the countdown's completion while
     * still in a room.
     */
    private void postTimeUpMessage() {
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.setType(4);
        messages.add(roomMessage);
        RoomMessageEvent messageEvent = new RoomMessageEvent();
        messageEvent.setMessage(roomMessage);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Safe to call with no countdown running; the field is nulled either way.
     */
    public void cancelCountDown() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        countDownSubscriber = null;
    }

    /**
     * Inserted at position 0 so it comes before messages already received; it is only stored, not
     * posted as an event.
     */
    private void postWelcomeMessage() {
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.setType(3);
        roomMessage.setTextContent(KlCore.getContext().getString(R.string.voiceroom_welcome));
        messages.add(0, roomMessage);
    }

    //房间信息变更
    public void postRoomOperation(RoomOperation operation, RoomUser operationUser, long roomId) {
        RoomOperationEvent operationEvent = new RoomOperationEvent();
        operationEvent.setOperation(operation);
        operationEvent.setRoomId(roomId);
        operationEvent.setUser(operationUser);
        EventBus.getDefault().post(operationEvent);
    }

    //带坑位的通知
    public void postRoomOperationWithSeat(RoomOperation operation, RoomUser operationUser, long roomId, int seatIndex) {
        RoomOperationEvent operationEvent = new RoomOperationEvent();
        operationEvent.setOperation(operation);
        operationEvent.setUser(operationUser);
        operationEvent.setRoomId(roomId);
        operationEvent.setSeatId(seatIndex);
        EventBus.getDefault().post(operationEvent);
    }

    /**
     * Nothing is posted for an empty announcement; otherwise a type 1 message with notify action 5
     * is stored and posted.
     */
    public void postAnnouncement(RoomInfo roomInfo) {
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.getAnnouncement())) {
            RoomMessageEvent messageEvent = new RoomMessageEvent();
            RoomMessage message = new RoomMessage();
            message.setType(1);
            message.setTextContent(roomInfo.getAnnouncement());
            message.setNotifyAction(5);
            messageEvent.setMessage(message);
            addMessage(message);
            EventBus.getDefault().post(messageEvent);
        }
    }

    //进入房间之后的一些流程
    private void startRoomThread(RoomInfo roomInfo, boolean markInRoom, boolean isCreate) {
        if (!isCreate) {
            GameManager.getInstance().requestGame(false);
            WheelGameManager.getInstance().refresh();
        }

        if (markInRoom) {
            scheduleWebLink();
        }
        new Thread(() -> {
             try {
                 if (markInRoom) {
                     postWelcomeMessage();
                     if (!isRoomOwner()) {
                         //启动倒计时，倒计时结束给用户一条通知
                         startCountDown();
                     }
                 }
                 // Exceptions from syncDetail or the steps before it are only logged, so the
                 // announcement is still posted afterwards.
                 roomInfo.syncDetail();
             } catch (Exception e) {
                 LogUtil.e("jamie", "", e);
             }
             if (markInRoom) {
                 try {
                     // The pause lets syncDetail finish and the UI attach before the announcement;
                     // an interrupt skips the announcement.
                     Thread.sleep(1000);
                     postAnnouncement(roomInfo);
                 } catch (InterruptedException e) {
                 }
             }
        }).start();
    }

    /**
     * Any running countdown is unsubscribed before a new one with count 15 starts, so only one can
     * post. On completion the time-up message is posted only if a room is still held and inRoom is
     * true.
     */
    private void startCountDown() {
        if (countDownSubscriber != null) {
            countDownSubscriber.unsubscribe();
        }
        countDownSubscriber = RxTools.countDown(15, new RxTools.IRxCountDown() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                if (roomInfo != null && inRoom) {
                    postTimeUpMessage();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onTick(int time) {

            }
        });
    }

    /**
     * Posts RoomSeatSpeakerEvent only when the flag actually changes, with the seat's list
     * position. Example: user at position 2 starts speaking, the flag turns true and the event
     * carries 2; a repeated true call posts nothing. The loop checks every seat, so each seat
     * holding the id is updated.
     */
    public void setUserSpeaking(long userId, boolean isSpeaking) {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            List<SeatInfo> seats = roomInfo.getSeats();
            int seatIndex = 0;
            for (SeatInfo seat : seats) {
                RoomUser user = seat.getUser();
                if (user != null && user.getUserId() == userId) {
                    if (isSpeaking) {
                        if (!user.isSpeaking()) {
                            user.setSpeaking(isSpeaking);
                            RoomSeatSpeakerEvent event = new RoomSeatSpeakerEvent();
                            event.setSeatIndex(seatIndex);
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        if (user.isSpeaking()) {
                            user.setSpeaking(isSpeaking);
                            RoomSeatSpeakerEvent event = new RoomSeatSpeakerEvent();
                            event.setSeatIndex(seatIndex);
                            EventBus.getDefault().post(event);
                        }
                    }
                }
                seatIndex++;
            }
        }
    }

    //离开当前房间
    public void leaveRoomIfJoined() {
        if (roomInfo != null && inRoom) {
            leaveRoom(roomInfo);
        }
    }

    /**
     * Shows the overtime toast, stops VoiceTimeManager and starts the background leave. The room
     * id for CLOSE_ROOM is read after the leave has started, so it can already be null and 0 is
     * sent.
     */
    public void closeRoomOvertime() {
        CommonToast.showRes(R.string.overtime_close);
        VoiceTimeManager.getInstance().stop();
        closeRoomAsync();
        postRoomOperation(RoomOperation.CLOSE_ROOM, null,  roomInfo != null ? roomInfo.getRoomId() : 0);
    }

    public void onRoomFinished() {

    }

    /**
     * Creates the map on first use, as clearJoinTimes nulls it on each reset.
     */
    private void recordJoinTime(long userId, long joinTime) {
        if (lastJoinTimes == null) {
            lastJoinTimes = new ConcurrentHashMap<>();
        }
        lastJoinTimes.put(userId, joinTime);
    }

    /**
     * Clearing and nulling the map makes shouldNotifyJoin return true for everyone until the next
     * record.
     */
    private void clearJoinTimes() {
        if (lastJoinTimes != null) {
            lastJoinTimes.clear();
            lastJoinTimes = null;
        }
    }

    /**
     * False only when the user's last recorded join is at most 60000 ms old. Example: recorded at
     * 1000000 ms, a join at 1045000 is 45000 later and is suppressed; one at 1061000 is 61000
     * later and is shown. Suppressed joins are not recorded, so the window counts from the last
     * shown join.
     */
    private boolean shouldNotifyJoin(long userId) {
        if (lastJoinTimes != null) {
            long now = System.currentTimeMillis();
            if (lastJoinTimes.containsKey(userId) && now - lastJoinTimes.get(userId) <= 60000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the banner list from the server directly, without caching.
     */
    public VoiceRoomBannerInfo getVoiceBannerList() {
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/voiceRoom/voiceRoomApi/GetVoiceBannerList");
        return builder.build(VoiceRoomBannerInfo.class).execute();
    }

    //网址链接消息 8
    private void postWebLinkMessage() {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            if (roomInfo.getWebLink() != null) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.setType(8);
                roomMessage.setWebLink(this.roomInfo.getWebLink());
                messages.add(roomMessage);
            }
        }
    }

    //延时发送网址链接消息
    private void scheduleWebLink() {
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            WebLink webLink = roomInfo.getWebLink();
            if (webLink != null && !TextUtils.isEmpty(webLink.getLinkUrl())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postWebLinkMessage();
                    }
                }, webLink.getDelayTime() * 1000);
            }
        }
    }

    /**
     * Ignores notifications for any other room or when no room is held, and only logs them. Seat
     * cases change the local list and then post RoomSeatUpdateEvent; types not listed do nothing.
     */
    public void handleRoomNotify(ImRoomNtfBean info) {
        if (roomInfo != null && info.getRoom_id() == roomInfo.getRoomId()) {
            switch (info.getAction_type()) {
                // The seat id and user come from the notification; the user must be non-null,
                // since onUserTookSeat reads its id.
                case 1: {
                    onUserTookSeat(info.getSeat_id(), info.getAction_user());
                    postSeatUpdate();
                }
                break;
                case 2: {//下麦通知更新用户信息
                    removeUserFromSeat(info.getSeat_id(), info.getAction_user().getUserId());
                    postSeatUpdate();
                }
                break;
                // Cases 3 to 6 update openStatus or micStatus of the seat locally and then redraw
                // through postSeatUpdate.
                case 3: {
                    onSeatClosed(info.getSeat_id());
                    postSeatUpdate();
                }
                break;
                case 4: {
                    onSeatOpened(info.getSeat_id());
                    postSeatUpdate();
                }
                break;
                case 5: {
                    onMicrophoneClosed(info.getSeat_id());
                    postSeatUpdate();
                }
                break;
                case 6: {
                    onMicrophoneOpened(info.getSeat_id());
                    postSeatUpdate();
                }
                break;
                // The announcement is taken from the "announcement" key of the JSON extra; with no
                // extra or no key the held one is kept, and the message is posted in both cases.
                // Notify action is 2 once ready and 5 before.
                case 7: {//修改公告
                    String extra = info.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            JSONObject extraObj = new JSONObject(extra);
                            if (extraObj.has("announcement")) {
                                String announcement = (String) extraObj.get("announcement");
                                roomInfo.setAnnouncement(announcement);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    RoomMessageEvent messageEvent = new RoomMessageEvent();
                    RoomMessage message = new RoomMessage();
                    message.setContent(info);
                    message.setType(1);
                    if (isReady()) {
                        message.setTextContent(roomInfo.getAnnouncement());
                        message.setNotifyAction(2);
                    } else {
                        message.setTextContent(roomInfo.getAnnouncement());
                        message.setNotifyAction(5);
                    }
                    messageEvent.setMessage(message);
                    addMessage(message);
                    EventBus.getDefault().post(messageEvent);
                }
                break;
                // Unless suppressed, the join message is stored in every case. VIP joins post
                // RoomJoinedVipUserEvent when ready and are buffered in vipUsers before, and their
                // message event is not posted; other joins post the message event. The online
                // count from the extra is applied whether or not the join was shown.
                case 8://广播用户加入房间消息 并更新在线人数
                {
                    RoomUser roomUser = info.getAction_user();
                    //process vip users
                    if (roomUser != null) {
                        if (shouldNotifyJoin(roomUser.getUserId())) {
                            RoomMessageEvent messageEvent = new RoomMessageEvent();
                            RoomMessage message = new RoomMessage();
                            message.setContent(info);
                            message.setType(1);
                            message.setNotifyAction(3);
                            messageEvent.setMessage(message);
                            addMessage(message);
                            if (roomUser.getVip() == 1) {
                                if (isReady()) {
                                    RoomJoinedVipUserEvent joinedVipUserEvent = new RoomJoinedVipUserEvent();
                                    joinedVipUserEvent.setUser(roomUser);
                                    EventBus.getDefault().post(joinedVipUserEvent);
                                } else {
                                    vipUsers.add(roomUser);
                                }
                                recordJoinTime(roomUser.getUserId(), System.currentTimeMillis());
                            } else {
                                recordJoinTime(roomUser.getUserId(), System.currentTimeMillis());
                                EventBus.getDefault().post(messageEvent);
                            }
                        }
                    }
                    String extra = info.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            JSONObject extraObj = new JSONObject(extra);
                            if (extraObj.has("online_num") && roomInfo != null) {
                                // The online_num value is cast to Integer, so it must arrive as a
                                // JSON integer.
                                int onlineNum = (Integer) extraObj.get("online_num");
                                roomInfo.setOnlineNum((onlineNum));
                                RoomInfoChangeEvent roomInfoChangeEvent = new RoomInfoChangeEvent();
                                EventBus.getDefault().post(roomInfoChangeEvent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                // onUserLeftSeat empties the user's seat and posts a seat update; then the online
                // count is updated as in case 8.
                case 9: {
                    onUserLeftSeat(info.getAction_user());
                    String extra = info.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            JSONObject extraObj = new JSONObject(extra);
                            if (extraObj.has("online_num") && roomInfo != null) {
                                int onlineNum = (Integer) extraObj.get("online_num");
                                roomInfo.setOnlineNum((onlineNum));
                                RoomInfoChangeEvent roomInfoChangeEvent = new RoomInfoChangeEvent();
                                EventBus.getDefault().post(roomInfoChangeEvent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                // Starts VoiceTimeManager; nothing else changes.
                case 10: {
                    VoiceTimeManager.getInstance().start();
                }
                break;

                // Handled by closeRoomOvertime: toast, timer stop and background leave.
                case 11:
                    closeRoomOvertime();
                    break;

                // Shows a toast, leaves in the background and posts CLOSE_ROOM with the room id
                // from the notification.
                case 12:
                    CommonToast.show(KlCore.getContext().getString(R.string.host_close_room));
                    closeRoomAsync();
                    postRoomOperation(RoomOperation.CLOSE_ROOM, null, info.getRoom_id());
                    break;
                // The toast is chosen by ownership before the background leave resets the room.
                case 13:
                    if (isRoomOwner()) {
                        CommonToast.show(KlCore.getContext().getString(R.string.you_live_room_dismissed));
                    } else {
                        CommonToast.show(KlCore.getContext().getString(R.string.room_dismissed));
                    }
                    closeRoomAsync();
                    postRoomOperation(RoomOperation.CLOSE_ROOM, null, info.getRoom_id());
                    break;


                // A game already on the room is started directly; otherwise one is requested with
                // the current ready flag.
                case 14:
                    if (roomInfo != null && roomInfo.getGame() != null) {
                        GameManager.getInstance().startGame(roomInfo.getGame(), roomInfo, true);
                    } else {
                        GameManager.getInstance().requestGame(isReady());
                    }
                    break;
                // Reads receiver ids, effect URL and gift icon from the extra; the animation is
                // played only when ids and URL are present. Room details are then synced; missing
                // extra or bad JSON skips the sync.
                case 15:
                    //礼物通知
                    String extra = info.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            JSONObject extraObj = new JSONObject(extra);
                            JSONArray ids = null;
                            if (extraObj.has("receive_user_ids")) {
                                ids = extraObj.getJSONArray("receive_user_ids");
                            }
                            String url = null;
                            if (extraObj.has("game_effect_url")) {
                                url = extraObj.getString("game_effect_url");
                            }
                            String imageUrl = null;
                            if (extraObj.has("gift_icon")) {
                                imageUrl = extraObj.getString("gift_icon");
                            }
                            if (extraObj.has("gift_diamond_sum")) {
                                extraObj.getInt("gift_diamond_sum");
                            }
                            LogUtil.debug("alex_room", "giftIcon:" + imageUrl + "\ngift_effecturl:" + url);
                            if (ids != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(url)) {
                                playGameGiftAnimation(ids, imageUrl, url);
                            }
                            roomInfo.syncDetail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Closes the game in GameManager and tells the UI through CloseAdventureEvent.
                case 16: {
                    GameManager.getInstance().close();
                    CloseAdventureEvent closeGameEvent = new CloseAdventureEvent();
                    EventBus.getDefault().post(closeGameEvent);
                }
                break;
            }
        } else {
            LogUtil.debug("alex_room", "房间号怎么不一致");
        }
    }

    /**
     * 播放礼物的输赢动画
     */
    private void playGameGiftAnimation(JSONArray userIds, String imageUrl, String url) {
        if (roomInfo != null) {
            int size = userIds.length();
            for (int i = 0; i < size; i++) {
                try {
                    long userId = userIds.getLong(i);
                    List<SeatInfo> seats = roomInfo.getSeats();
                    for (SeatInfo seat : seats) {
                        RoomUser user = seat.getUser();
                        if (user != null && user.getUserId() == userId) {
                            user.setPlayAnimation(true);
                            user.setAnimationUrl(url);
                            user.setResultImageUrl(null);
                        }
                    }
                    GameGiftEvent giftEvent = new GameGiftEvent();
                    giftEvent.setSeatIndex(-1);
                    EventBus.getDefault().post(giftEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the gift messages of the buffer count. Each pair holds the gift count and effect url, for gifts whose effect flag is 1. An empty
     * buffer yields null, not an empty list.
     */
    public List<Pair<Integer, String>> getGiftEffects() {
        if (inRoom && ready && pendingMessages != null) {
            int size = pendingMessages.size();
            List<Pair<Integer, String>> effectList = new ArrayList<>();
            if (size > 0) {
                for (RoomMessage message : pendingMessages) {
                    if (!(message.getMessageContent() instanceof ImRoomGiftBean)) {
                        continue;
                    }
                    ImRoomGiftBean giftBean = (ImRoomGiftBean) message.getMessageContent();
                    if (giftBean.getGift_info() != null) {
                        if (giftBean.getGift_info().getIsEffect() == 1) {
                            Pair<Integer, String> pair = new Pair<>(giftBean.getNum(), giftBean.getGift_info().getEffectUrl());
                            effectList.add(pair);
                        }
                    }
                }
                return effectList;
            }
        }
        return null;
    }

    /**
     * Same room check as handleRoomNotify. Type 2 puts the current user on the seat; 1, 4, 5 and 6
     * only forward an operation event; 7 removes the user from their seat; 8 leaves the room.
     * Other types are ignored.
     */
    public void handleRoomOperation(ImRoomOperationBean info) {
        if (roomInfo != null && info.getRoom_id() == roomInfo.getRoomId()) {
            switch (info.getOperation_type()) {
                case 1:
                    // Only this case passes the seat id along with the operation event.
                    postRoomOperationWithSeat(RoomOperation.APPLY_MICRO, info.getOperation_user(), info.getRoom_id(), info.getSeat_id());
                    break;
                case 2:
                    takeSeat(info.getSeat_id());
                    postSeatUpdate();
                    break;
                case 4:
                    postRoomOperation(RoomOperation.INVITE_MICRO, info.getOperation_user(), info.getRoom_id());
                    break;
                case 5:
                    postRoomOperation(RoomOperation.ACCEPT_INVITE, info.getOperation_user(), info.getRoom_id());
                    break;
                case 6:
                    postRoomOperation(RoomOperation.REJECT_INVITE, info.getOperation_user(), info.getRoom_id());
                    break;
                // The toast, local removal, operation event and seat update run in that order, so
                // subscribers already see the seat emptied.
                case 7:
                    CommonToast.show(KlCore.getContext().getString(R.string.you_are_removed_from_seat));
                    removeSelfFromSeat(info.getSeat_id());
                    postRoomOperation(RoomOperation.BEEN_KICK_SEAT, info.getOperation_user(), info.getRoom_id());
                    postSeatUpdate();
                    break;
                // Leaves in the background and posts CLOSE_ROOM with room id 0 instead of the
                // room's id.
                case 8:
                    CommonToast.show(KlCore.getContext().getString(R.string.you_are_kickout_from_room));
                    closeRoomAsync();
                    postRoomOperation(RoomOperation.CLOSE_ROOM, null, 0);
                    break;
            }
        } else {
            LogUtil.debug("alex_room", "房间号怎么不一致");
        }
    }

    //房间已关闭或已解散的错误码，关闭房间
    public boolean handleRoomClosedError(LocaleException e) {
        // Returns false and does nothing for any other code; for either of the two codes the room
        // is closed locally without calling the server.
        if (e.getCode() != errorCodeDismissed && e.getCode() != errorCodeClosed) {
            return false;
        }
        closeRoom();
        return true;
    }

    /**
     * Wraps the message as the cause of a LocaleException and throws it; since no throws clause is
     * needed, LocaleException is unchecked. Callers never reach the statement after this call.
     */
    private void throwRoomException(String msg) {
        Throwable cause = new Throwable(msg);
        LocaleException exception = new LocaleException(cause);
        LogUtil.debug("alex_room", "throwException ：" + msg);
        throw exception;
    }
}
