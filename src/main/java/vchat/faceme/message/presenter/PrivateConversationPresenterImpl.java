package vchat.faceme.message.presenter;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import vchat.common.constant.Values;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.entity.response.GiftListResponse;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.video.VideoMatchManager;
import vchat.common.voice.manager.RoomManager;
import vchat.contacts.model.UserInternalProvider;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.iv.IPrivateConView;

/**
 * A private chat: the contact and the friend state with them, what messages and calls to them cost, their
 * live room, gifts sent for diamonds, and a hint when they leave this user's messages unanswered.
 */
public class PrivateConversationPresenterImpl extends ConversationPresenterImpl {
    static final int NOT_ENOUGH_DIAMONDS = 6024;
    static final long REPLY_WAIT = 60 * 1000L;
    static final long STATUS_INTERVAL = 30 * 1000L;

    private final IPrivateConView conView;
    private final MessageModleImpl model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noReply = this::onNoReply;
    private final Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            loadContactInfo();
            handler.postDelayed(this, STATUS_INTERVAL);
        }
    };
    private String contactRyId = "";
    private ChargeInfo chargeInfo;
    /**
     * The friend state waits for the contact and the charge info: the chat acts on it (e.g. its auto video call) with
     * both known.
     */
    private InviteFriendBean friendState;
    private boolean contactLoaded;

    public PrivateConversationPresenterImpl(IPrivateConView view, MessageModleImpl model) {
        this.conView = view;
        this.model = model;
    }

    private UserInternalProvider users() {
        return (UserInternalProvider) ProviderFactory.getInstance().getRelationProvider();
    }

    /** Whether this user and the contact are friends, from the stored contact (fetched when missing). */
    public void loadFriendState(String targetId) {
        contactRyId = targetId;
        exec(new ExecPresenter.Exec<UserBase>() {
            @Override
            protected UserBase doInBackground() {
                return users().getUserBaseByRyId(contactRyId);
            }

            @Override
            protected void onSuccess(UserBase user) {
                friendState = new InviteFriendBean(user.getUserId(), user.isFriend() || user.isOwnerFriend());
                answerFriendState();
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    private void answerFriendState() {
        if (friendState != null && contactLoaded && chargeInfo != null) {
            conView.onInviteAccepted(friendState);
            friendState = null;
        }
    }

    public void loadInviteState(long userId) {
        exec(new ExecPresenter.Exec<UserBase>() {
            @Override
            protected UserBase doInBackground() {
                return users().getUserBase(userId, false);
            }

            @Override
            protected void onSuccess(UserBase user) {
                conView.onInviteAccepted(new InviteFriendBean(userId, user.isFriend() || user.isOwnerFriend()));
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    /** The contact from the server, then the gifts its guide bar offers. */
    public void loadContactInfo() {
        exec(new ExecPresenter.Exec<User>() {
            @Override
            protected User doInBackground() {
                return users().fetchUserByRyId(contactRyId);
            }

            @Override
            protected void onSuccess(User user) {
                conView.onContactInfoLoaded(user);
                contactLoaded = true;
                answerFriendState();
            }

            @Override
            protected void onError(LocaleException e) {
                conView.onContactLoadFailed();
            }
        });
        exec(new ExecPresenter.Exec<GiftListResponse>() {
            @Override
            protected GiftListResponse doInBackground() {
                return RestClient.builder().url("/xchat/message/messageApi/GetGiftList")
                        .build(GiftListResponse.class).execute();
            }

            @Override
            protected void onSuccess(GiftListResponse result) {
                if (result.list != null) {
                    conView.onGiftsLoaded(result.list);
                }
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    /** The contact is loaded again every half minute while the chat is open (online and live state). */
    public void startStatusPolling() {
        handler.removeCallbacks(statusPoll);
        handler.postDelayed(statusPoll, STATUS_INTERVAL);
    }

    /** What messages and calls to the user cost, and this user's diamonds and VIP. */
    public void requestChargeInfo(long userId) {
        exec(new ExecPresenter.Exec<ChargeInfo>() {
            @Override
            protected ChargeInfo doInBackground() {
                return RestClient.builder().url("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond")
                        .params("to_user_id", userId).build(ChargeInfo.class).execute();
            }

            @Override
            protected void onSuccess(ChargeInfo info) {
                chargeInfo = info;
                conView.onChargeInfoUpdated(info);
                answerFriendState();
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /** A contact who is live shows their stream. */
    public void checkLiveRoom(User contact) {
        if (!contact.isLive()) {
            return;
        }
        exec(new ExecPresenter.Exec<LiveRoomInfo>() {
            @Override
            protected LiveRoomInfo doInBackground() {
                return RestClient.builder().url("/xchat/user/userApi/GetLiveRoomInfo")
                        .params("slave_id", contact.getUserId()).build(LiveRoomInfo.class).execute();
            }

            @Override
            protected void onSuccess(LiveRoomInfo info) {
                conView.onLiveRoomLoaded(info);
            }

            @Override
            protected void onError(LocaleException e) {
                conView.onLiveStopped();
            }
        });
    }

    /** The contact's voice room is not looked up from the chat. */
    public void queryUserRoom(int userId) {
    }

    /** The server takes the gift's price in diamonds, then the gift goes to the contact as a message. */
    public void sendGift(int conversationType, String targetId, Object targetInfo, GiftBean gift,
                         ConversationAdapter adapter, RecyclerView recyclerView, List<DisplayMessage> messages) {
        UserBase contact = (UserBase) targetInfo;
        exec(new ExecPresenter.Exec<Map>() {
            @Override
            protected Map doInBackground() {
                return RestClient.builder().url("/xchat/message/messageApi/SendGift")
                        .params("gift_id", gift.getId()).params("to_user_id", contact.getUserId())
                        .build(Map.class).execute();
            }

            @Override
            protected void onSuccess(Map result) {
                requestChargeInfo(contact.getUserId());
                send(conversationType, targetId, ImGiftBean.obtain(gift.getId(), gift.getName(), gift.getGiftPrice(),
                        gift.getGiftUrl()), adapter, (LinearLayoutManager) recyclerView.getLayoutManager(), messages);
                conView.playSvga(gift.getEffectUrl());
            }

            @Override
            protected void onError(LocaleException e) {
                if (e.getCode() == NOT_ENOUGH_DIAMONDS) {
                    conView.onInsufficientDiamonds(chargeInfo == null ? 0 : chargeInfo.getDiamond());
                } else {
                    super.onError(e);
                }
            }
        });
    }

    /**
     * A text to a contact who charges per message is not sent by a user without VIP, free messages or the diamonds of
     * its price: a VIP run out (the saved profile still says VIP) offers renewing it, three texts sent in the chat
     * already say what chatting has cost and offer VIP, else the ways to go on are offered.
     */
    @Override
    public boolean sendTextMessage(int conversationType, String targetId, Object targetInfo, String text,
                                   ConversationAdapter adapter, LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        if (chargeInfo != null && !chargeInfo.isVip() && chargeInfo.getFreeMessageCount() <= 0
                && chargeInfo.getDiamond() < chargeInfo.getNormal_message_charge_num()) {
            if (UserManager.getInstance().getUserInfo().is_vip == 1) {
                conView.showVipExpireDialog();
            } else if (messages.stream().filter(m -> m.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND
                    && m.getContent() instanceof TextMessage).count() >= 3) {
                conView.showMsgToVipDialog();
            } else {
                conView.showNoFreeMessageDialog(chargeInfo);
            }
            return false;
        }
        return super.sendTextMessage(conversationType, targetId, targetInfo, text, adapter, layoutManager, messages);
    }

    @Override
    protected void onMessageSent(DisplayMessage message) {
        conView.onMessageSendSucceeded(message);
    }

    /** A message that was still being sent when the chat was last closed is dropped from the list. */
    public void removeUnsentMessages(int conversationType, List<DisplayMessage> messages) {
        Iterator<DisplayMessage> it = messages.iterator();
        while (it.hasNext()) {
            if (it.next().getMessage().getSentStatus() == Message.SentStatus.SENDING) {
                it.remove();
            }
        }
    }

    public boolean checkHistoryMessages(List<DisplayMessage> messages) {
        return !messages.isEmpty();
    }

    /** Starts the wait for the contact's answer unless they have written already. */
    public void checkReply(List<DisplayMessage> messages, boolean noHistory) {
        for (DisplayMessage m : messages) {
            if (m.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE && !noHistory) {
                return;
            }
        }
        handler.removeCallbacks(noReply);
        handler.postDelayed(noReply, REPLY_WAIT);
    }

    private void onNoReply() {
        conView.onNoReplyFromPeer();
    }

    public void stopReplyTimer() {
        handler.removeCallbacks(noReply);
    }

    /** True when the message is the contact's reply. */
    public boolean handleIncomingMessage(DisplayMessage message) {
        return message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
    }

    public void quitVoiceRoom() {
        RoomManager.getInstance().leaveCurrentRoom();
    }

    public void quitVideoMatch() {
        VideoMatchManager.getInstance().cancelMatch();
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        super.destroy();
    }
}
