/*
 * Drives the voice-room screen from RoomManager's current room. load pushes the stored room state
 * to the view and fetches banners and VIP info. The seat and mic actions call the server and then
 * refresh the seat and the mic switch through seatChanged. Most actions run as RoomWork, whose
 * failures go first to RoomManager's room-closed handling. Two pieces of state live here between
 * calls: the seat this user was last invited to and the seat each applicant asked for. onInvited
 * and onSeatAsked fill them before answerInvitation and approve read them.
 */
package vchat.faceme.message.room;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import vchat.common.entity.RoomUser;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.event.RoomMessageEvent;
import vchat.common.im.bean.RoomMessage;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.manager.GameManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;

/**
 * The room screen's work: loads the current room and what it shows beside the seats, and runs the seat, mic,
 * invitation and chat actions through RoomManager and the server.
 */
public class RoomPresenter extends ForegroundPresenter<RoomContract.ContractView> {
    /** The server's answer to a seat asked for in a room that needs the host's approval. */
    static final int CODE_APPLIED = 3020;

    /** A page of the room's users. */
    public interface UsersListener {
        /**
         * first is true for a page-1 load. hasMore is true only when has_next is 1.
         */
        void onUsers(List<RoomUser> users, boolean first, boolean hasMore);
    }

    public static class UsersRes extends BaseResponse {
        public List<RoomUser> list = new ArrayList<>();
        @SerializedName("has_next")
        public int hasNext;
    }

    /**
     * The room is read from RoomManager afresh on each call rather than kept in this presenter.
     */
    private final RoomManager rooms = RoomManager.getInstance();
    /** The seat each user asked the host for. */
    private final Map<Long, Integer> askedSeats = new HashMap<>();
    /**
     * The last user page that arrived. It is 0 until the first page loads.
     */
    private int userPage;
    /**
     * -1 while no invitation is pending.
     */
    private int invitedSeat = -1;

    /** A room action: its failure closes a room that is gone, else shows the error. */
    private abstract class RoomWork<T> extends Exec<T> {
        @Override
        protected void onError(LocaleException e) {
            // true means RoomManager took the error as a closed room, and the inherited onError is
            // skipped.
            if (!rooms.handleRoomClosedError(e)) {
                super.onError(e);
            }
        }
    }

    /**
     * Fills the view straight from RoomManager's stored state, then starts two fetches that do not
     * depend on each other.
     */
    public void load() {
        RoomInfo room = rooms.getRoomInfo();
        if (room == null) {
            view.onEmpty();
            return;
        }
        view.onDataLoaded();
        view.setMicEnabled(rooms.shouldOpenMic());
        if (rooms.getGiftInfo() != null) {
            view.showGiftInfo(rooms.getGiftInfo());
        }
        if (room.getGame() != null) {
            view.showAdventure(room.getGame());
        }
        // The first-pay flag is read from the is_first_pay key in SharedPreferences, false if
        // never stored, with no request.
        view.setFirstPay(SPUtils.getInstance().getBoolean("is_first_pay", false));
        // Banner and VIP failures are dropped, so the screen simply goes without that part.
        exec(new Exec<VoiceRoomBannerInfo>() {
            @Override
            protected VoiceRoomBannerInfo doInBackground() {
                return rooms.getVoiceBannerList();
            }

            @Override
            protected void onSuccess(VoiceRoomBannerInfo banners) {
                if (view != null) {
                    view.showBanner(banners);
                }
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
        exec(new Exec<VipManager.VipInfo>() {
            @Override
            protected VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            protected void onSuccess(VipManager.VipInfo info) {
                if (view != null && info != null) {
                    view.showVipInfo(info);
                }
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    /** Sits down on the seat (moving from the one the user is on); in a room with approval, asks the host. */
    public void takeSeat(SeatInfo seat) {
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return rooms.autoSit(rooms.getRoomInfo().getRoomId(), seat.getSeatId());
            }

            @Override
            protected void onSuccess(Boolean ok) {
                seatChanged(seat);
            }

            @Override
            protected void onError(LocaleException e) {
                // CODE_APPLIED means the request went to the host, so a toast says so instead of
                // the error and the seat is not refreshed.
                if (e.getCode() == CODE_APPLIED) {
                    CommonToast.showRes(R.string.room_applied);
                } else {
                    super.onError(e);
                }
            }
        });
    }

    public void leaveSeat() {
        // The user's own seat is looked up before the request. When the user is not seated, there
        // is nothing to leave and no request goes out.
        SeatInfo seat = rooms.findSelfSeat(rooms.getRoomInfo());
        if (seat == null) {
            return;
        }
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return rooms.leaveSeat(rooms.getRoomInfo().getRoomId(), seat.getSeatId());
            }

            @Override
            protected void onSuccess(Boolean ok) {
                seatChanged(seat);
            }
        });
    }

    /** The host locks an open seat or unlocks a locked one. */
    public void toggleSeat(SeatInfo seat) {
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                long roomId = rooms.getRoomInfo().getRoomId();
                // Open status 0 calls openSeat, and any other value calls closeSeat.
                return seat.getOpenStatus() == 0 ? rooms.openSeat(roomId, seat.getSeatId())
                        : rooms.closeSeat(roomId, seat.getSeatId());
            }

            @Override
            protected void onSuccess(Boolean ok) {
                // Tests the same status as the branch above. In the 0 branch, a user sitting there
                // is dropped from the seat in RoomManager's state.
                if (seat.getOpenStatus() == 0 && seat.getUser() != null) {
                    rooms.removeUserFromSeat(seat.getSeatId(), seat.getUser().getUserId());
                }
                seatChanged(seat);
            }
        });
    }

    /** Switches the seat's mic: the host any seat's, a seated user their own. */
    public void toggleMic(SeatInfo seat) {
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                long roomId = rooms.getRoomInfo().getRoomId();
                // Mic status 1 calls closeMicrophone, and any other value calls openMicrophone.
                return seat.getMicStatus() == 1 ? rooms.closeMicrophone(roomId, seat.getSeatId())
                        : rooms.openMicrophone(roomId, seat.getSeatId());
            }

            @Override
            protected void onSuccess(Boolean ok) {
                seatChanged(seat);
            }
        });
    }

    /** The host takes the seat's user off it. */
    public void kickOut(SeatInfo seat) {
        // The seat must hold a user. The id is read here, before the request is queued, so the
        // kick names whoever sat there when the host acted.
        long userId = seat.getUser().getUserId();
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return rooms.kickOutSeat(rooms.getRoomInfo().getRoomId(), seat.getSeatId(), userId);
            }

            @Override
            protected void onSuccess(Boolean ok) {
                seatChanged(seat);
            }
        });
    }

    /** The host invites a user who is not on a seat to the first free seat. */
    public void invite(RoomUser user) {
        // The seat is picked when invite is called. With none free, a toast shows and no request
        // goes out.
        SeatInfo seat = freeSeat();
        if (seat == null) {
            CommonToast.showRes(R.string.room_no_free_seat);
            return;
        }
        exec(new RoomWork<BaseResponse>() {
            @Override
            protected BaseResponse doInBackground() {
                return RestClient.builder()
                        .url("/xchat/voiceRoom/voiceRoomApi/InviteSit")
                        .params("room_id", rooms.getRoomInfo().getRoomId())
                        .params("invited_user_id", user.getUserId())
                        .params("seat_id", seat.getSeatId())
                        .build(BaseResponse.class)
                        .execute();
            }

            @Override
            protected void onSuccess(BaseResponse res) {
                // Only a toast confirms the invitation, and no seat is refreshed.
                CommonToast.showRes(R.string.room_invited);
            }
        });
    }

    /** The host invited this user to a seat. */
    public void onInvited(int seatId) {
        // Only the latest invitation is kept, and a second one overwrites the first.
        invitedSeat = seatId;
    }

    /** Takes the seat the host invited to, or says no. */
    public void answerInvitation(boolean accept) {
        // The seat is copied and the field cleared before the request. An invitation that arrives
        // while this answer runs is therefore kept for the next answer.
        int seatId = invitedSeat;
        invitedSeat = -1;
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                long roomId = rooms.getRoomInfo().getRoomId();
                return accept ? rooms.agreeSeat(roomId, seatId) : rooms.refuseSeat(roomId, seatId);
            }

            @Override
            protected void onSuccess(Boolean ok) {
                // Only an accepted invitation recomputes the mic switch, and the seat itself is
                // not redrawn here.
                if (accept && view != null) {
                    view.setMicEnabled(rooms.shouldOpenMic());
                }
            }
        });
    }

    /** A user asked the host for this seat. */
    public void onSeatAsked(long userId, int seatId) {
        // One entry per user, so asking again replaces the earlier seat.
        askedSeats.put(userId, seatId);
    }

    /** The host seats a user who asked: on the seat asked for while free, else the first free one (the room's notification then seats them here). */
    public void approve(RoomUser user) {
        Integer asked = askedSeats.get(user.getUserId());
        // getSeatPosition turns the asked seat id into the list position that canTakeSeat and
        // getSeatInfo take. For example, if user 42 asked for a seat now taken, the first free
        // seat in list order is used instead.
        SeatInfo seat = asked != null && rooms.canTakeSeat(rooms.getSeatPosition(asked))
                ? rooms.getSeatInfo(rooms.getSeatPosition(asked)) : freeSeat();
        if (seat == null) {
            CommonToast.showRes(R.string.room_no_free_seat);
            return;
        }
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return rooms.acceptApplySeat(rooms.getRoomInfo().getRoomId(), user.getUserId(), seat.getSeatId());
            }

            @Override
            protected void onSuccess(Boolean ok) {
                // The entry is dropped only on success, so a failed approval can be retried with
                // the same asked seat.
                askedSeats.remove(user.getUserId());
                seatChanged(seat);
            }
        });
    }

    /** The room's users, the first page or the next. */
    public void loadUsers(boolean first, UsersListener listener) {
        // first restarts at page 1, and otherwise the next page is asked for. For example, after
        // pages 1 and 2 have arrived, the next call asks for page 3.
        int page = first ? 1 : userPage + 1;
        exec(new RoomWork<UsersRes>() {
            @Override
            protected UsersRes doInBackground() {
                return RestClient.builder()
                        .url("/xchat/voiceRoom/voiceRoomApi/GetRoomUsers")
                        .params("room_id", rooms.getRoomInfo().getRoomId())
                        .params("page", page)
                        .build(UsersRes.class)
                        .execute();
            }

            @Override
            protected void onSuccess(UsersRes res) {
                // userPage moves only when a page arrives, so after a failure the next call asks
                // for the same page again.
                userPage = page;
                listener.onUsers(res.list, first, res.hasNext == 1);
            }
        });
    }

    /** Sends a chat message into the room's IM chat room; shown here once sent. */
    public void sendText(String text) {
        RoomInfo room = rooms.getRoomInfo();
        if (room == null) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        // The sender's nickname rides in the message's extra field.
        content.setExtra(UserManager.getInstance().getUserInfo().nickname);
        // Addressed to the room's IM id as a chat-room conversation.
        Message message = Message.obtain(room.getRongyunId(), Conversation.ConversationType.CHATROOM, content);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                // The local copy is built only after the send succeeds, from the same content. It
                // is added to RoomManager's messages and posted as a RoomMessageEvent for any
                // subscriber.
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.setType(RoomMessage.TYPE_CHAT);
                roomMessage.setContent(content);
                roomMessage.setSenderId(message.getSenderUserId());
                rooms.addMessage(roomMessage);
                RoomMessageEvent event = new RoomMessageEvent();
                event.setMessage(roomMessage);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // The toast text is the error code's enum name.
                CommonToast.show(errorCode.name());
            }
        });
    }

    /** Leaves the room (the host closes it for everyone). */
    public void leaveRoom() {
        exec(new Exec<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                return rooms.leaveCurrentRoom();
            }

            @Override
            protected void onSuccess(Boolean left) {
                if (view != null) {
                    view.onEmpty();
                }
            }

            @Override
            protected void onError(LocaleException e) {
                // Plain Exec is used here so that a room-closed error also empties the screen,
                // since the room is gone either way.
                if (!rooms.handleRoomClosedError(e)) {
                    super.onError(e);
                } else if (view != null) {
                    view.onEmpty();
                }
            }
        });
    }

    /** The adventure round is over: the host ends it on the server, the others here. */
    public void closeGame() {
        exec(new RoomWork<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                // Only the owner's path calls the server. Others close the game in GameManager and
                // report true without a request.
                if (rooms.isRoomOwner()) {
                    return rooms.stopGame();
                }
                GameManager.getInstance().close();
                return true;
            }
        });
    }

    /**
     * Scans the seats in list order and returns the first that canTakeSeat allows. It returns null
     * when there is no room or no such seat. For example, with seats 0 and 1 taken and seat 2
     * free, it returns seat 2.
     */
    private SeatInfo freeSeat() {
        RoomInfo room = rooms.getRoomInfo();
        if (room != null) {
            for (int i = 0; i < room.getSeats().size(); i++) {
                if (rooms.canTakeSeat(i)) {
                    return room.getSeats().get(i);
                }
            }
        }
        return null;
    }

    /**
     * The seat actions end here. The seat is redrawn, and the mic switch is recomputed from
     * RoomManager after the change.
     */
    private void seatChanged(SeatInfo seat) {
        if (view != null) {
            view.updateSeat(seat);
            view.setMicEnabled(rooms.shouldOpenMic());
        }
    }
}
