/*
 * Shared setup for the voice room tests. Before each test it logs in the other user and then this
 * user, saves this user, loads the app config, resets the fake engine, connects the IM client,
 * grants the audio permissions, and records every EventBus event. Teardown leaves any room the
 * manager still holds, turns the ready flag off, and runs the main looper. The helpers open the
 * rooms tab of the main screen, put this user into a room the other user opens, and deliver chat
 * room messages as the server would.
 */
package vchat.common.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kevin.core.http.net.RestClient;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import vchat.common.entity.RoomUser;
import vchat.common.entity.response.UserInfo;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.voice.manager.RoomManager;
import vchat.common.voice.tab.VoiceTabFragment;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;

/** This user logged in with the IM connected, another user on the server, and the events posted. */
public abstract class RoomTestCase extends AppTestCase {
    protected final RoomManager rooms = RoomManager.getInstance();
    protected final List<Object> events = new CopyOnWriteArrayList<>();
    protected UserInfo me, other;

    @Before
    public void logIn() {
        other = login("2025550301");
        me = login("2025550300");
        UserManager.getInstance().saveUserInfo(me);
        ConfigManager.getInstance().loadConfig();
        RtcEngine.reset();
        RongyunUtily.getInstance().connect(me);
        // Setup blocks until the IM client is connected, so tests can deliver chat room messages
        // at once.
        waitFor(() -> RongyunUtily.isConnected);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        EventBus.getDefault().register(this);
    }

    @After
    public void leave() {
        EventBus.getDefault().unregister(this);
        if (rooms.getRoomInfo() != null) {
            try {
                // Leaving can throw when the room is already closed. That case is caught and
                // skipped, so the ready reset and looper run still happen.
                rooms.leaveRoom(rooms.getRoomInfo());
            } catch (RuntimeException ignored) {
                // the room may be closed already
            }
        }
        rooms.setReady(false);
        // Runs the main-thread tasks that are still queued before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    protected <T> T event(Class<T> type) {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        // Returns the latest event of the type once at least one has arrived.
        return type.cast(events.stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    /** The main screen on its rooms tab. */
    protected VoiceTabFragment roomsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.RadioGroup) main.findViewById(vchat.faceme.R.id.main_tab_bar)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VoiceTabFragment) {
                return (VoiceTabFragment) f;
            }
        }
        throw new AssertionError("no rooms tab");
    }

    /** This user enters the other user's new room (blocking). */
    protected RoomInfo enterOthersRoom() {
        // The other user opens a room on the server, and this user enters it through the manager,
        // which returns once the entry is done.
        long id = server.openVoiceRoom(other.userId, "Other's room", 1, false);
        return rooms.enterRoom(id);
    }

    protected RoomUser user(UserInfo info) {
        RoomUser u = new RoomUser();
        u.setUserId(info.userId);
        u.setNickname(info.nickname);
        return u;
    }

    /** A message of the room's IM chat room, as the server sends it. */
    protected void deliver(RoomInfo room, MessageContent content) {
        // Chat room messages come from the "system" id into the room's IM chat room id.
        RongIMClient.deliver("system", Conversation.ConversationType.CHATROOM, room.getRongyunId(), content);
    }
}
