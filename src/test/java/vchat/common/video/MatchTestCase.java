/*
 * Shared setup for the video match tests. Before each test it logs in the peer, then this user,
 * saving this user as the current user. It resets the fake engine and the match timer, records
 * every EventBus event, and records every action the match manager reports. VideoMatchManager is a
 * singleton that outlives each test, so teardown cancels any matching, leaves the voice channel
 * and sets each flag and counter back to its start value. The helpers chain together: pair queues
 * both users and returns the server's pairing map, receive turns that map into the peer's IM
 * match-call message, and enterCall adds the match page and voice channel steps.
 */
package vchat.common.video;

import com.kevin.core.http.net.RestClient;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.presenter.VideoMatchTimesPresenter;
import vchat.faceme.AppTestCase;

/** The logged-in user and a peer on the server, the match manager's actions and the events posted. */
public abstract class MatchTestCase extends AppTestCase {
    protected final VideoMatchManager matches = VideoMatchManager.getInstance();
    /**
     * These are concurrent lists because callbacks may append from other threads while waitFor
     * streams over them.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected final List<VideoMatchActionEnum> actions = new CopyOnWriteArrayList<>();
    /**
     * The listener is kept in a field so teardown removes the same instance it added. A fresh
     * method reference would be a different object.
     */
    private final VideoMatchManager.IMatchActionListener listener = actions::add;
    protected UserInfo me, peer;

    @Before
    public void logIn() {
        peer = login("2025550201");
        // This user logs in last and is saved as the current user, so the manager acts as this
        // user, while the peer exists only on the server.
        me = login("2025550200");
        UserManager.getInstance().saveUserInfo(me);
        RtcEngine.reset();
        // Clears the presenter's finish time so a value set by an earlier test does not carry
        // over.
        VideoMatchTimesPresenter.Companion.setFinishTime(0);
        EventBus.getDefault().register(this);
        matches.addActionListener(listener);
    }

    @After
    public void leaveMatch() {
        // The listener is removed first, so the actions that teardown itself triggers are not
        // recorded.
        matches.removeActionListener(listener);
        EventBus.getDefault().unregister(this);
        if (matches.isMatching()) {
            matches.cancelMatch();
        }
        matches.leaveVoiceChannel();
        matches.resetCall();
        matches.setInMatchingPage(false);
        matches.setHasCharged(false);
        matches.setTotalCharged(0);
        matches.setFreeMatchCount(0);
        matches.setLastMatchTime(0);
        matches.setVipInfo(null);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    protected <T> T event(Class<T> type) {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        // Waits for at least one event of the type, then returns the latest one: reduce keeps the
        // last element. If two MatchCountChangeEvents arrived, the second is returned.
        return type.cast(events.stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    /** The peer as a match-call message carries it. */
    protected UserBase peerBase(boolean mcn, int price) {
        // The peer is marked as MCN when asked, and its video charge number carries the price.
        UserBase base = new UserBase();
        base.setUserId(peer.userId);
        base.setRyId(peer.ryId);
        base.setNickname("Peer");
        base.setLevel(3);
        base.nation = 3;
        base.setType(mcn ? UserBase.TYPE_MCN : 0);
        base.setVideoChargeNum(price);
        return base;
    }

    /** This user starts matching and the peer comes into the queue: the server's pairing. */
    protected Map<String, Object> pair(int filterSex) {
        // filterSex is the filter this user matches with. The peer always queues with 0, and the
        // result is null when no pairing forms.
        matches.startMatch(filterSex);
        return server.queueForMatch(peer.userId, 0);
    }

    /** The match-call IM message of the pairing, sent as the peer's side sends it. */
    protected void receive(ImMatchCallMessageBean.CallType type, Map<String, Object> pairing, UserBase user, boolean valid) {
        receive(type, pairing, user, valid, 0);
    }

    /** closeSecond: the seconds a free match plays before it closes. */
    protected void receive(ImMatchCallMessageBean.CallType type, Map<String, Object> pairing, UserBase user, boolean valid, int closeSecond) {
        // Delivery waits until the IM client is connected, so the message is not sent before this
        // user can receive it.
        waitFor(() -> RongyunUtily.isConnected);
        ImMatchCallMessageBean bean = new ImMatchCallMessageBean();
        bean.callType = type;
        bean.channelId = (String) pairing.get("channel_id");
        bean.room_token = (String) pairing.get("room_token");
        bean.user = user;
        bean.is_valid_match = valid;
        bean.close_second = closeSecond;
        // Sent from the peer's IM id to this user's, in a private conversation, as the peer's side
        // would send it.
        RongIMClient.deliver(peer.ryId, Conversation.ConversationType.PRIVATE, me.ryId, bean);
    }

    /** Enters the call of the pairing as the match page does, and joins its voice channel as the video page does. */
    protected String enterCall(ImMatchCallMessageBean.CallType type, Map<String, Object> pairing, UserBase user) {
        // The page flag must be set first: without it a free-match message is ignored, as
        // MatchRulesTest shows.
        matches.setInMatchingPage(true);
        receive(type, pairing, user, false);
        waitFor(() -> actions.contains(VideoMatchActionEnum.ENTER_VIDEO_PAGE));
        String channel = (String) pairing.get("channel_id");
        // The voice engine is started only after the manager reports ENTER_VIDEO_PAGE. The method
        // returns once the fake engine is in the channel.
        matches.startVoiceEngine(peer.userId, (String) pairing.get("room_token"), channel);
        waitFor(() -> channel.equals(RtcEngine.current().getChannel()));
        return channel;
    }
}
