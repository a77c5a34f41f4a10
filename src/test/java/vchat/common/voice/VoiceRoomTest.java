/*
 * Exercises voice rooms from the rooms tab and the room manager. It covers the room list and
 * entering a room, creating and closing a room, the error view, the countdown before the opening
 * window, the window-opened notification, a chat voice clip pausing room audio, seat notifications
 * and kicks, and host control of seats and mics. Robolectric stands in for the device, so tests
 * lay views out by hand and advance the main looper to move time forward. Results are checked on
 * the server, in the IM chat room and in the fake voice engine.
 */
package vchat.common.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vchat.common.R;
import vchat.common.event.RoomOperationEvent;
import vchat.common.event.RoomSeatSpeakerEvent;
import vchat.common.event.RoomSeatUpdateEvent;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.greendao.im.room.ImRoomOperationBean;
import vchat.common.im.bean.RoomOperation;
import vchat.common.voice.join.JoinRoomActivity;
import vchat.common.voice.tab.VoiceTabFragment;
import vchat.faceme.message.view.activity.PrivateConversationActivity;

public class VoiceRoomTest extends RoomTestCase {

    private static RecyclerView list(VoiceTabFragment tab) {
        return tab.requireView().findViewById(R.id.recycler_view);
    }

    @Test
    public void roomsTabListsTheOpenRoomsAndEntersOne() {
        long id = server.openVoiceRoom(other.userId, "Music night", 2, false);
        VoiceTabFragment tab = roomsTab();
        RecyclerView list = list(tab);
        // The RecyclerView creates no child views until it is measured and laid out. Only then can
        // the first row be clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        waitFor(() -> rooms.getRoomInfo() != null && rooms.isInRoom());
        assertEquals(id, rooms.getRoomInfo().getRoomId());
        assertTrue(server.roomMembers(id).contains(me.userId));
        // Entering joins the IM chat room "voiceroom_" plus the id, and the engine channel named
        // after the room id.
        assertTrue(RongIMClient.isInChatRoom("voiceroom_" + id));
        assertEquals(String.valueOf(id), RtcEngine.current().getChannel());
    }

    @Test
    public void createRoomFromTheTabThenCloseItFromTheFloatingIcon() {
        VoiceTabFragment tab = roomsTab();
        tab.requireView().findViewById(R.id.create_room).performClick();
        JoinRoomActivity join = openNext(JoinRoomActivity.class);
        ((EditText) join.findViewById(R.id.room_name)).setText("My first room");
        join.findViewById(R.id.create).performClick();
        waitFor(() -> rooms.getRoomInfo() != null && rooms.isInRoom());
        long id = rooms.getRoomInfo().getRoomId();
        assertTrue(rooms.isRoomOwner());
        assertEquals(Long.valueOf(id), server.voiceRoomOf(me.userId));
        // The creator owns the room and holds seat 0 on the server.
        assertEquals(me.userId, server.seatUser(id, 0));

        View icon = tab.requireView().findViewById(R.id.voice_icon);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.findViewById(R.id.close).performClick();
        // Closing from the floating icon asks for confirmation, and the room closes only after the
        // OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> rooms.getRoomInfo() == null);
        assertTrue(server.isRoomClosed(id));
        waitFor(() -> icon.getVisibility() == View.GONE);
    }

    @Test
    public void badNetworkShowsTheErrorAndRetryLoadsTheList() {
        server.openVoiceRoom(other.userId, "Chat", 1, false);
        // The server is told to fail the room list loads, with the count 2, so the error view
        // shows. Its retry button must load the one room and hide the error.
        server.failVoiceRoomList(2);
        VoiceTabFragment tab = roomsTab();
        View error = tab.requireView().findViewById(R.id.bad_net_error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        ((vchat.common.widget.ErrorView) error).getBtn().performClick();
        waitFor(() -> list(tab).getAdapter().getItemCount() == 1 && error.getVisibility() == View.GONE);
    }

    @Test
    public void closedHoursShowTheCountViewInsteadOfTheList() {
        long now = System.currentTimeMillis();
        // The opening window starts an hour from now, so the tab shows the countdown and hides the
        // content.
        server.setVoiceTime(now + 3_600_000, now + 7_200_000, 0);
        VoiceTabFragment tab = roomsTab();
        View count = tab.requireView().findViewById(R.id.voice_count_view);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.content).getVisibility());
    }

    @Test
    public void theCountTicksDownToTheOpeningThenTheListShows() throws InterruptedException {
        server.openVoiceRoom(other.userId, "Early birds", 1, false);
        long now = System.currentTimeMillis();
        // The rooms open 6 seconds from now.
        server.setVoiceTime(now + 6000, now + 3_600_000, 0);
        VoiceTabFragment tab = roomsTab();
        View count = tab.requireView().findViewById(R.id.voice_count_view);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        ImageView seconds = count.findViewById(R.id.sec_1);
        // The seconds digit is an image, so a change in the resource it was created from shows the
        // countdown ticked. Each poll advances the looper one second.
        int first = shadowOf(seconds.getDrawable()).getCreatedFromResId();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(seconds.getDrawable()).getCreatedFromResId() != first;
        });
        Thread.sleep(Math.max(0, now + 7000 - System.currentTimeMillis())); // the opening, by the server's clock read to the second
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list(tab).getAdapter().getItemCount() == 1 && count.getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.content).getVisibility());
    }

    @Test
    public void theWindowOpenedNotificationShowsTheList() {
        long now = System.currentTimeMillis();
        server.setVoiceTime(now + 3_600_000, now + 7_200_000, 0);
        RoomInfo room = enterOthersRoom();
        VoiceTabFragment tab = roomsTab();
        View count = tab.requireView().findViewById(R.id.voice_count_view);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The window start is moved into the past before the notification arrives. Then the
        // action-10 notification makes the tab reload and show the list.
        server.setVoiceTime(System.currentTimeMillis() - 2000, now + 3_600_000, 0); // the app reads the server's clock to the second
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 10, 0, user(other), null));
        waitFor(() -> list(tab).getAdapter().getItemCount() == 1 && count.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aChatsVoiceClipPausesTheRoomsAudioUntilItEnds() throws IOException {
        enterOthersRoom();
        File clip = new File(app.getCacheDir(), "clip.aac");
        clip.createNewFile();
        // The clip is an empty file, registered with the media shadow as lasting 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RongIMClient.deliver(other.ryId, Conversation.ConversationType.PRIVATE, me.ryId, BaseVoiceMessageBean.obtain(clip.getAbsolutePath(), 1));
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", other.ryId).navigation(app);
        RecyclerView rv = openNext(PrivateConversationActivity.class).findViewById(vchat.faceme.message.R.id.rv);
        waitFor(() -> {
            rv.measure(0, 0);
            // The list is laid out on every poll, because the message row appears only after the
            // conversation loads.
            rv.layout(0, 0, 720, 4000);
            return rv.getChildCount() == 1;
        });
        rv.getChildAt(0).findViewById(vchat.faceme.message.R.id.ll_receive).performClick();
        // Playing the clip disables the room's engine audio. Advancing the looper one second lets
        // the 1000 ms clip finish, and audio comes back on.
        waitFor(() -> !RtcEngine.current().isAudioEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> RtcEngine.current().isAudioEnabled());
    }

    @Test
    public void roomNotificationsFromTheImChangeSeatsAndAKickClosesTheRoom() {
        RoomInfo room = enterOthersRoom();
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 1, 3, user(other), null));
        event(RoomSeatUpdateEvent.class);
        // Notification action 1 puts the other user in seat 3, and action 7 sets the announcement.
        assertEquals(other.userId, room.getSeats().get(3).getUser().getUserId());
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 7, 0, user(other), "{\"announcement\":\"Be nice\"}"));
        waitFor(() -> "Be nice".equals(room.getAnnouncement()));

        // Operation 8 gives CLOSE_ROOM. This user then leaves the room on the server and in the IM
        // chat room, and the manager drops the room.
        deliver(room, new ImRoomOperationBean(room.getRoomId(), 8, user(other), 0));
        assertEquals(RoomOperation.CLOSE_ROOM, event(RoomOperationEvent.class).getOperation());
        waitFor(() -> rooms.getRoomInfo() == null);
        assertFalse(server.roomMembers(room.getRoomId()).contains(me.userId));
        assertFalse(RongIMClient.isInChatRoom(room.getRongyunId()));
    }

    @Test
    public void aKickFromASeatThatANotificationClearedFirstStillReachesTheScreen() {
        RoomInfo room = enterOthersRoom();
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 1, 3, user(me), null));
        // Action 2 clears seat 3 before the kick from seat 3 arrives. The kick event must still be
        // posted, and the seat stays empty.
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 2, 3, user(me), null));
        deliver(room, new ImRoomOperationBean(room.getRoomId(), 7, user(other), 3));
        assertEquals(RoomOperation.BEEN_KICK_SEAT, event(RoomOperationEvent.class).getOperation());
        assertNull(room.getSeats().get(3).getUser());
    }

    @Test
    public void seatsAndMicsAsHostAndSpeakingFromTheEngine() {
        RoomInfo room = rooms.createRoom("Host room", 1, 0);
        long id = room.getRoomId();
        server.enterVoiceRoom(other.userId, id);
        server.sitInVoiceRoom(other.userId, id, 2);
        deliver(room, new ImRoomNtfBean(id, 1, 2, user(other), null));
        waitFor(() -> room.getSeats().get(2).getUser().getUserId() == other.userId);

        RtcEngine.remoteUserJoined(String.valueOf(id), (int) other.userId);
        // A speaking volume of 80 from the user in seat 2 posts a speaker event for seat 2 and
        // marks that user as speaking.
        RtcEngine.remoteUserSpeaking(String.valueOf(id), (int) other.userId, 80);
        assertEquals(2, event(RoomSeatSpeakerEvent.class).getSeatIndex());
        assertTrue(room.getSeats().get(2).getUser().isSpeaking());

        // As host, closing seat 2's mic sets it to 0 on the server and stops the speaking mark.
        // The kick then empties the seat both on the server and here.
        assertTrue(rooms.closeMicrophone(id, 2));
        assertEquals(0, server.seatMic(id, 2));
        assertFalse(room.getSeats().get(2).getUser().isSpeaking());
        assertTrue(rooms.kickOutSeat(id, 2, other.userId));
        assertEquals(0, server.seatUser(id, 2));
        assertNull(room.getSeats().get(2).getUser());
        assertTrue(rooms.closeSeat(id, 5));
        assertFalse(rooms.isSeatMicOpen(5));
        // Closing and opening the mic of the host's own seat 0 mutes and unmutes the local engine
        // audio.
        assertTrue(rooms.closeMicrophone(id, 0));
        assertTrue(RtcEngine.current().isLocalAudioMuted());
        assertTrue(rooms.openMicrophone(id, 0));
        assertFalse(RtcEngine.current().isLocalAudioMuted());
        // Runs the main-thread tasks left by these calls before teardown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
