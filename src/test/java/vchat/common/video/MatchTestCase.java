package vchat.common.video;

import com.kevin.core.http.net.RestClient;

import io.agora.rtc.RtcEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.presenter.VideoMatchTimesPresenter;
import vchat.faceme.AppTestCase;

/** The logged-in user and a peer on the server, the match manager's actions and the events posted. */
public abstract class MatchTestCase extends AppTestCase {
    protected final VideoMatchManager matches = VideoMatchManager.getInstance();
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected final List<VideoMatchActionEnum> actions = new CopyOnWriteArrayList<>();
    private final VideoMatchManager.IMatchActionListener listener = actions::add;
    protected UserInfo me, peer;

    @Before
    public void logIn() {
        peer = login("2025550201");
        me = login("2025550200");
        UserManager.getInstance().saveUserInfo(me);
        RtcEngine.reset();
        VideoMatchTimesPresenter.Companion.setFinishTime(0);
        EventBus.getDefault().register(this);
        matches.addActionListener(listener);
    }

    @After
    public void leaveMatch() {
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
        return type.cast(events.stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    /** The peer as a match-call message carries it. */
    protected UserBase peerBase(boolean mcn, int price) {
        UserBase base = new UserBase();
        base.setUserId(peer.userId);
        base.setRyId(peer.ryId);
        base.setNickname("Peer");
        base.setLevel(3);
        base.setType(mcn ? UserBase.TYPE_MCN : 0);
        base.setVideoChargeNum(price);
        return base;
    }
}
