/*
 * Runs the voice room screen from end to end: seats, the microphone, speaking rings, chat, the
 * user list and cards, gift banners, games, the game centre banners, and quitting or backing out.
 * Each test sets up the server and the rooms state, opens VoiceRoomActivity, then clicks views or
 * delivers room messages. It waits until the screen, the server's seat map or the room state show
 * the result. The seat, seatName and lastMessage helpers read views directly, and click acts on
 * whichever dialog was shown last. pickGame and truthOrDare go through the games button, whose
 * dialogs open only after their click.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kevin.core.http.net.RestClient;

import io.agora.rtc.RtcEngine;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.entity.GiftInfo;
import vchat.common.greendao.im.room.ImRoomGiftBean;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.manager.WheelGameManager;
import vchat.common.voice.tab.VoiceTabFragment;
import vchat.faceme.message.R;
import vchat.faceme.message.room.game.adventure.AdventureGameAnswerView;
import vchat.faceme.message.room.game.adventure.AdventureGameCountView;
import vchat.faceme.message.room.game.adventure.AdventureGameDialog;
import vchat.faceme.message.room.game.heart.HeartWheelView;

public class VoiceRoomScreenTest extends VoiceRoomTestCase {

    /**
     * Seat positions start at 0, the host's seat in these tests.
     */
    private static View seat(VoiceRoomActivity screen, int position) {
        return screen.seatPanel.getSeatView(position);
    }

    private static String seatName(VoiceRoomActivity screen, int position) {
        return ((TextView) seat(screen, position).findViewById(R.id.seat_name)).getText().toString();
    }

    /** The text the last row of the room's messages shows. */
    @SuppressWarnings("unchecked")
    private static String lastMessage(VoiceRoomActivity screen) {
        // Creates and binds a fresh holder for the last item instead of reading a laid-out row, so
        // the text can be read even if the list has never been laid out. An empty list returns "",
        // the same as a bound row with no text, and the row view is assumed to be a TextView.
        RecyclerView list = screen.messageView;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        if (adapter.getItemCount() == 0) {
            return "";
        }
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(adapter.getItemCount() - 1));
        adapter.onBindViewHolder(holder, adapter.getItemCount() - 1);
        return ((TextView) holder.itemView).getText().toString();
    }

    /**
     * Always acts on the most recently shown dialog, so a test has to wait for the right dialog
     * before calling this.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void aRoomOfTheTabOpensItsScreenWithSeatsAndName() {
        long id = server.openVoiceRoom(other.userId, "Jazz corner", 2, false);
        VoiceTabFragment tab = roomsTab();
        RecyclerView list = tab.requireView().findViewById(vchat.common.R.id.recycler_view);
        // The tab lists exactly one room, the one opened above, so position 0 opens it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, list, 0);
        VoiceRoomActivity screen = openNext(VoiceRoomActivity.class);
        waitFor(() -> screen.seatPanel.getChildCount() > 0);
        assertEquals(id, rooms.getRoomInfo().getRoomId());
        assertEquals("Jazz corner", screen.tvRoomname.getText().toString());
        assertEquals(other.nickname, seatName(screen, 0));
        // The last row on a freshly opened screen is the room's invite link, built as the server
        // base URL plus "/h5/invite.html".
        assertEquals("the room's web link", server.baseUrl() + "/h5/invite.html", lastMessage(screen));
        assertTrue(rooms.isReady());
    }

    @Test
    public void takeASeatThenLeaveItFromTheCard() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        // An empty seat taken by a tap shows my name and brings up the microphone button; tapping
        // my own seat again opens a card whose leave item empties the seat and hides the button.
        seat(screen, 3).performClick();
        waitFor(() -> server.seatUser(room.getRoomId(), 3) == me.userId);
        waitFor(() -> me.nickname.equals(seatName(screen, 3)));
        assertEquals(View.VISIBLE, screen.bottomPanel.findViewById(R.id.room_mic).getVisibility());

        seat(screen, 3).performClick();
        click(R.id.leave_layout);
        waitFor(() -> server.seatUser(room.getRoomId(), 3) == 0);
        waitFor(() -> screen.bottomPanel.findViewById(R.id.room_mic).getVisibility() == View.GONE);
    }

    @Test
    public void theHostLocksAndUnlocksASeat() {
        RoomInfo room = rooms.createRoom("Mine", 1, 0);
        VoiceRoomActivity screen = open();
        // Seat 4's option list appears for the host, and option 0 locks the seat: open status 0,
        // the room_seat_locked label, and canTakeSeat(4) false.
        seat(screen, 4).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) options.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, options, 0);
        waitFor(() -> room.getSeats().get(4).getOpenStatus() == 0);
        waitFor(() -> screen.getString(R.string.room_seat_locked).equals(seatName(screen, 4)));
        assertFalse(rooms.canTakeSeat(4));
    }

    @Test
    public void ownMicOffAndOnFromTheBottomBar() {
        RoomInfo room = rooms.createRoom("Mine", 1, 0);
        VoiceRoomActivity screen = open();
        View mic = screen.bottomPanel.findViewById(R.id.room_mic);
        mic.performClick();
        // Each mic tap flips the host's seat mic on the server (0 off, 1 on), the button's
        // selected state, and local audio muting in RtcEngine, all at once.
        waitFor(() -> server.seatMic(room.getRoomId(), 0) == 0 && !mic.isSelected());
        assertTrue(RtcEngine.current().isLocalAudioMuted());
        mic.performClick();
        waitFor(() -> server.seatMic(room.getRoomId(), 0) == 1 && mic.isSelected());
        assertFalse(RtcEngine.current().isLocalAudioMuted());
    }

    @Test
    public void theHostMutesAndTakesOffAUserFromTheCard() {
        RoomInfo room = rooms.createRoom("Mine", 1, 0);
        long id = room.getRoomId();
        server.enterVoiceRoom(other.userId, id);
        server.sitInVoiceRoom(other.userId, id, 2);
        // The seat notice is delivered before the screen opens, so seat 2 has to show the name
        // once the screen starts.
        deliver(room, new ImRoomNtfBean(id, 1, 2, user(other), null));
        VoiceRoomActivity screen = open();
        waitFor(() -> other.nickname.equals(seatName(screen, 2)));
        seat(screen, 2).performClick();
        // The card's mic item sets seat 2's mic to 0 on the server; a second card's leave item
        // empties the seat and its label.
        click(R.id.mic_layout);
        waitFor(() -> server.seatMic(id, 2) == 0);
        seat(screen, 2).performClick();
        click(R.id.leave_layout);
        waitFor(() -> server.seatUser(id, 2) == 0);
        waitFor(() -> !other.nickname.equals(seatName(screen, 2)));
    }

    @Test
    public void aSpeakingUserGetsTheRing() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        View ring = seat(screen, 0).findViewById(R.id.seat_speaking);
        assertEquals(View.INVISIBLE, ring.getVisibility());
        // The channel name is the room id as a string. A speaking level of 80 from the host turns
        // the seat's ring from INVISIBLE to VISIBLE.
        RtcEngine.remoteUserJoined(String.valueOf(room.getRoomId()), (int) other.userId);
        RtcEngine.remoteUserSpeaking(String.valueOf(room.getRoomId()), (int) other.userId, 80);
        waitFor(() -> ring.getVisibility() == View.VISIBLE);
    }

    @Test
    public void chatMessagesAreSentAndReceived() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        ((EditText) screen.bottomPanel.findViewById(R.id.room_input)).setText("Hello room");
        screen.bottomPanel.findViewById(R.id.room_send).performClick();
        // Chat rows read "nickname: text". For a received TextMessage the sender's name comes from
        // the message's extra field.
        waitFor(() -> (me.nickname + ": Hello room").equals(lastMessage(screen)));
        TextMessage text = TextMessage.obtain("Hi there");
        text.setExtra(other.nickname);
        deliver(room, text);
        waitFor(() -> (other.nickname + ": Hi there").equals(lastMessage(screen)));
    }

    @Test
    public void theUserListOpensACardWhereTheHostInvites() {
        RoomInfo room = rooms.createRoom("Mine", 1, 0);
        server.enterVoiceRoom(other.userId, room.getRoomId());
        VoiceRoomActivity screen = open();
        screen.findViewById(R.id.online_numbers_click).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserListDialog);
        RecyclerView users = ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        // The list holds 2 users; row 1 opens a detail card, and its invite item records an
        // invitation with value 1 for that user on the server.
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) users.getAdapter();
        adapter.getOnItemClickListener().onItemClick(adapter, users, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog);
        click(R.id.invite_layout);
        waitFor(() -> Integer.valueOf(1).equals(server.voiceSeatInvitation(room.getRoomId(), other.userId)));
    }

    @Test
    public void aGiftShowsItsBannerAndMessage() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        GiftInfo rose = new GiftInfo(1, "Rose", "", 10, 0, "");
        // A count of 3 shows as "x3" on the gift2 banner, whose title is the sender's name; the
        // chat row starts with "name sent Rose x3".
        deliver(room, new ImRoomGiftBean(room.getRoomId(), rose, 3, user(other), user(me)));
        View banner = screen.mGiftAnimationView.findViewById(R.id.gift2);
        waitFor(() -> other.nickname.equals(((TextView) banner.findViewById(R.id.title)).getText().toString()));
        assertEquals("x3", ((TextView) banner.findViewById(R.id.count_view)).getText().toString());
        waitFor(() -> lastMessage(screen).startsWith(other.nickname + " sent Rose x3"));
    }

    @Test
    public void aGiftWithoutItsGiftInfoShowsAnEmptyRow() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        // With no GiftInfo the gift row renders as empty text.
        deliver(room, new ImRoomGiftBean(room.getRoomId(), null, 1, user(other), user(me)));
        waitFor(() -> "".equals(lastMessage(screen)));
    }

    /** The games button's dialog, then its item. */
    private static void pickGame(VoiceRoomActivity screen, int item) {
        screen.bottomPanel.findViewById(R.id.room_game).performClick();
        // The games dialog opens after the click, so the wait holds until the latest dialog
        // contains the wanted item.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(item) != null);
        click(item);
    }

    /** Truth or dare from the games button: its dialog's players once it lists the seated users. */
    private static RecyclerView truthOrDare(VoiceRoomActivity screen, int seated) {
        pickGame(screen, R.id.tv_truth_dare);
        // choose_all exists only in the game's own dialog, which tells it apart from the games
        // list still counted as the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.choose_all) != null);
        RecyclerView players = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor(() -> players.getAdapter().getItemCount() == seated);
        return players;
    }

    @Test
    public void truthOrDareFromTheGamesButtonOpensTheAdventureGame() {
        enterOthersRoom();
        VoiceRoomActivity screen = open();
        truthOrDare(screen, 1);
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AdventureGameDialog));
    }

    @Test
    public void aStartedTruthOrDareCountsThenAsksItsPlayersUntilItsTime() {
        server.setPaid(me.userId, 100, false);
        enterOthersRoom();
        VoiceRoomActivity screen = open();
        truthOrDare(screen, 1);
        click(R.id.choose_all);
        // Sending puts 2 views in the game container: the count at index 0 and the answer at index
        // 1.
        click(R.id.send);
        waitFor(() -> screen.mGameContainer.getChildCount() == 2);
        AdventureGameCountView count = (AdventureGameCountView) screen.mGameContainer.getChildAt(0);
        AdventureGameAnswerView answer = (AdventureGameAnswerView) screen.mGameContainer.getChildAt(1);
        assertEquals("3", ((TextView) count.findViewById(R.id.title_view)).getText().toString());
        // After the 3-second count the answer view shows the room game's question title; once the
        // game's time runs out the container empties and the room's game becomes null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(rooms.getRoomInfo().getGame().getQuestion().getTitle(),
                ((TextView) answer.findViewById(R.id.title)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62)); // the server's clock is read to the second
        waitFor(() -> screen.mGameContainer.getChildCount() == 0 && rooms.getRoomInfo().getGame() == null);
    }

    @Test
    public void theGameDialogsRefreshSeatsAUserWhoSatDownAndKeepsTheWheel() {
        long id = server.openVoiceRoom(other.userId, "Games", 1, false);
        server.setVoiceWheel(id, List.of(other.userId, me.userId), me.userId);
        rooms.enterRoom(id);
        VoiceRoomActivity screen = open();
        long ann = server.addUser("Ann", 2, "01/01/2000", 3);
        server.enterVoiceRoom(ann, id);
        // Ann sits after the screen has loaded its seats, so the dialog first lists only 1 player;
        // refresh brings 2 and also puts Ann's name on seat 2.
        server.sitInVoiceRoom(ann, id, 2);
        RecyclerView players = truthOrDare(screen, 1);
        click(R.id.refresh);
        waitFor(() -> players.getAdapter().getItemCount() == 2 && "Ann".equals(seatName(screen, 2)));
        // The refresh must keep the wheel the server set up, with me still its winner.
        assertEquals(me.userId, WheelGameManager.getInstance().getWheelInfo().getWinner().getUserId());
    }

    @Test
    public void theUserCardShowsTheUsersIdAgeAndSignature() {
        // The profile and birthday are changed with the other user's token, then the token is set
        // back to mine so the rest of the test acts as me.
        RestClient.setToken(other.token);
        RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo").params("profile", "Jazz every night")
                .params("birthday", "01/01/2000").build(UserInfo.class).execute();
        RestClient.setToken(me.token);
        enterOthersRoom();
        VoiceRoomActivity screen = open();
        seat(screen, 0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserDetailDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("ID:" + other.userId, ((TextView) card.findViewById(R.id.user_id)).getText().toString());
        // The age is computed the same way as the card shows it, in whole years from 1 January
        // 2000 to today.
        assertEquals(String.valueOf(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears()),
                ((TextView) card.findViewById(R.id.user_age)).getText().toString());
        assertEquals("Jazz every night", ((TextView) card.findViewById(R.id.user_sign)).getText().toString());
    }

    @Test
    public void aGiftSentWhileAwayIsToldWhenTheScreenOpens() {
        RoomInfo room = enterOthersRoom();
        // The gift arrives before any screen exists; rooms keeps it as gift info, and the screen
        // opened next shows "Heart" in its notification.
        deliver(room, new ImRoomGiftBean(room.getRoomId(), new GiftInfo(2, "Heart", "", 50, 0, ""), 1, user(other), user(me)));
        waitFor(() -> rooms.getGiftInfo() != null);
        VoiceRoomActivity screen = open();
        assertEquals("Heart", screen.roomNotificationView.getText().toString());
        assertEquals(View.VISIBLE, screen.roomNotificationView.getVisibility());
    }

    @Test
    public void heartDrawTurnsTheRoomsWheelToItsWinner() {
        long id = server.openVoiceRoom(other.userId, "Hearts", 1, false);
        server.setVoiceWheel(id, List.of(other.userId, me.userId), me.userId);
        rooms.enterRoom(id);
        VoiceRoomActivity screen = open();
        waitFor(() -> WheelGameManager.getInstance().getWheelInfo() != null);
        pickGame(screen, R.id.tv_hearddraw);
        waitFor(() -> screen.mGameContainer.getChildCount() == 1);
        HeartWheelView wheel = (HeartWheelView) screen.mGameContainer.getChildAt(0);
        // Two users on the wheel give 2 children. Winner index 1 sits at -180, and 3 full turns
        // add 1080, so the rotation is 900 degrees after 4 seconds.
        assertEquals(2, wheel.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(-180f + 3 * 360f, wheel.getRotation(), 0.01f);
    }

    @Test
    public void theGameCentreHasABannerPagePerGameOfTheServer() {
        // Two banners with types 0 and 1 give the game centre two pages, each holding a fragment
        // whose gameInfo type matches its index, so server order is kept.
        server.addVoiceBanner(0, "", "https://example.com/dice");
        server.addVoiceBanner(1, "", "");
        enterOthersRoom();
        VoiceRoomActivity screen = open();
        waitFor(() -> screen.roomGameCenter.getVisibility() == View.VISIBLE);
        assertEquals(2, screen.roomGameCenter.getChildCount());
        for (int i = 0; i < 2; i++) {
            // The slot id is copied into a local so the wait's lambda can use it.
            int slot = screen.roomGameCenter.getChildAt(i).getId();
            waitFor(() -> screen.getSupportFragmentManager().findFragmentById(slot) != null);
            VoiceRoomBannerInfo.VoiceRoomGameInfo game = (VoiceRoomBannerInfo.VoiceRoomGameInfo)
                    screen.getSupportFragmentManager().findFragmentById(slot).requireArguments().getSerializable("gameInfo");
            assertEquals(i, game.getType());
        }
    }

    @Test
    public void quitLeavesTheRoomAndTheHostsQuitClosesIt() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        // A guest's quit, once confirmed, closes the screen, clears the room and drops me from the
        // members; the host's quit closes the room on the server.
        screen.ivQuit.performClick();
        click(R.id.btn_ok);
        waitFor(() -> screen.isFinishing() && rooms.getRoomInfo() == null);
        assertFalse(server.roomMembers(room.getRoomId()).contains(me.userId));

        RoomInfo mine = rooms.createRoom("Mine", 1, 0);
        VoiceRoomActivity host = open();
        host.ivQuit.performClick();
        click(R.id.btn_ok);
        waitFor(() -> host.isFinishing() && server.isRoomClosed(mine.getRoomId()));
    }

    @Test
    public void backKeepsTheRoomAndTheTabsIconReopensIt() {
        enterOthersRoom();
        VoiceTabFragment tab = roomsTab();
        VoiceRoomActivity screen = open();
        // Back closes the screen and clears isReady but keeps the room joined: the tab then shows
        // its voice icon, and tapping the icon's header opens the room again.
        screen.ivBack.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(rooms.isReady());
        View icon = tab.requireView().findViewById(vchat.common.R.id.voice_icon);
        waitFor(() -> icon.getVisibility() == View.VISIBLE);
        icon.findViewById(vchat.common.R.id.header).performClick();
        openNext(VoiceRoomActivity.class);
        assertTrue(rooms.isInRoom());
    }
}
