package vchat.common.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kevin.core.http.net.RestClient;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.SendMessageEvent;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.common.manager.VideoConflictManager;
import vchat.faceme.AppTestCase;

/** This user and a peer on the server and in IM; the call messages this user sends. */
public abstract class CallTestCase extends AppTestCase {
    protected UserInfo me, peer;
    protected final List<ImCallMessageBean> sent = new CopyOnWriteArrayList<>();

    /** A screen that places calls, as the conversation and profile screens do. */
    public static class Caller extends AppCompatActivity implements CallContract.View {
        public final List<String> shown = new CopyOnWriteArrayList<>();

        @Override
        public void showChargeDialog(ImCallMessageBean.CallType callType) {
            shown.add("charge " + callType);
        }

        @Override
        public void showRechargeDialog(long balance) {
            shown.add("recharge " + balance);
        }
    }

    @Before
    public void logIn() {
        peer = login("2025550301");
        me = login("2025550300");
        UserManager.getInstance().saveUserInfo(me);
        RtcEngine.reset();
        EventBus.getDefault().register(this);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(() -> RongyunUtily.isConnected);
    }

    @After
    public void endCall() {
        EventBus.getDefault().unregister(this);
        CallManager.CallOperator operator = CallManager.getInstance().getCallOperator();
        if (operator != null) {
            operator.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE);
        }
        VideoConflictManager.getInstance().setCalling(false);
    }

    @Subscribe
    public void onSent(SendMessageEvent event) {
        if (event.message.getContent() instanceof ImCallMessageBean) {
            sent.add((ImCallMessageBean) event.message.getContent());
        }
    }

    protected ImCallMessageBean sent(ImCallMessageBean.CallType type) {
        waitFor(() -> sent.stream().anyMatch(m -> m.callType == type));
        return sent.stream().filter(m -> m.callType == type).findFirst().get();
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    protected static UserBase base(UserInfo user, boolean friend) {
        UserBase base = new UserBase();
        base.setUserId(user.userId);
        base.setRyId(user.ryId);
        base.setNickname("Peer");
        base.setRelation(friend ? UserBase.RELATION_FRIEND | UserBase.RELATION_OWNER_FRIEND : 0);
        return base;
    }

    /** The peer's side sends a call message of the running call (or an invite) to this user. */
    protected void fromPeer(ImCallMessageBean.CallType type, String channel, ImCallMessageBean.CallType start) {
        ImCallMessageBean message = type == ImCallMessageBean.CallType.CALL_HANG_UP
                || type == ImCallMessageBean.CallType.CALL_BUSY ? new ImCallMessageBean() : new ImCallMessageBean.Signal();
        message.callType = type;
        message.start_call_type = start;
        message.channelId = channel;
        message.user = base(peer, true);
        RongIMClient.deliver(peer.ryId, Conversation.ConversationType.PRIVATE, me.ryId, message);
    }

    protected Caller caller() {
        return org.robolectric.Robolectric.buildActivity(Caller.class).setup().get();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
