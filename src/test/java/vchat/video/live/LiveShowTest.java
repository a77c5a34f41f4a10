/*
 * Drives the live-show screens under Robolectric against the test server. In one test a guest goes
 * from splash through home to the host list and into a room. In another a host opens their own
 * room and sees a guest come in, pay and leave. Two more cover refused entry: too few diamonds and
 * a busy host. login also sets the user's diamond balance. firstRoom reads the same first room
 * that the list's top row shows, so its fields can be compared with that row. Any step that
 * depends on loading or on the server goes through waitFor.
 */
package vchat.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vchat.common.entity.response.UserInfo;
import vchat.common.live.LiveShowManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.contacts.main.NewbieFragment;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.faceme.SplashActivity;
import vchat.faceme.message.room.LiveRoomGiftActivity;
import vchat.video.R;

public class LiveShowTest extends AppTestCase {

    /**
     * Besides signing in as the current user, sets this user's diamond balance on the server. The
     * user logged in last is the one the app acts for.
     */
    private UserInfo login(String mobile, int diamonds) {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "91").params("mobile", mobile).params("nation", 1)
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        server.setPaid(user.userId, diamonds, false);
        return user;
    }

    private JsonObject firstRoom() {
        String body = RestClient.builder().url("/xchat/live/liveApi/GetLiveRooms").params("page", 1)
                .build(String.class).execute();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /** Home, the live users' strip, its arrow: the live host list. */
    private RecyclerView openList() {
        // Granted on the shadow application, so Robolectric's permission checks report these
        // permissions as held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash is built first. openNext then returns the MainActivity it leads to.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainActivity main = openNext(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        Fragment[] newbie = new Fragment[1];
        // The one-element array lets the lambda keep the NewbieFragment it finds. The condition
        // holds only once home has a view, the fragment exists and the fragment's own view has
        // been created.
        waitFor(() -> home.getView() != null && (newbie[0] = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewbieFragment).findFirst().orElse(null)) != null && newbie[0].getView() != null);
        RecyclerView users = newbie[0].requireView().findViewById(vchat.contacts.R.id.recycler_view);
        // Adapter position 1 of the users strip is the row with the arrow that opens the host
        // list.
        waitFor(() -> users.findViewHolderForAdapterPosition(1) != null);
        users.findViewHolderForAdapterPosition(1).itemView.findViewById(vchat.contacts.R.id.iv_right).performClick();
        RecyclerView hosts = openNext(VideoLiveShowListActivity.class).findViewById(R.id.hosts_list);
        waitFor(() -> hosts.findViewHolderForAdapterPosition(0) != null);
        return hosts;
    }

    /**
     * Reads a child of the first host row. Callers rely on openList having waited for that row to
     * be laid out.
     */
    private View row(RecyclerView hosts, int id) {
        return hosts.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void aGuestEntersALiveRoomSeesTheCoinsPaidAndLeaves() {
        UserInfo me = login("9876511020", 100);
        RecyclerView hosts = openList();
        String host = firstRoom().getAsJsonObject("creator").get("nickname").getAsString();
        assertEquals(host, ((TextView) row(hosts, R.id.user_name)).getText().toString());
        // The first row shows the same cost of 30 that the rules test takes on entry.
        assertEquals("30", ((TextView) row(hosts, R.id.video_cost)).getText().toString());
        row(hosts, R.id.enter_liveshow).performClick();

        VideoLiveShowActivity room = openNext(VideoLiveShowActivity.class);
        TextView name = room.findViewById(R.id.master_name);
        waitFor(() -> host.equals(name.getText().toString()));
        // Entering charged 30 of the 100 diamonds, leaving 70 on the server and in the manager.
        assertEquals(70, server.diamonds(me.userId));
        assertEquals(70, LiveShowManager.getInstance().getPayInfo());

        room.findViewById(R.id.video_coin_view).performClick();
        VideoLiveCoinsRecord[] record = new VideoLiveCoinsRecord[1];
        waitFor(() -> (record[0] = (VideoLiveCoinsRecord) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoLiveCoinsRecord).findFirst().orElse(null)) != null && record[0].getView() != null);
        RecyclerView coins = record[0].requireView().findViewById(R.id.recycler_view);
        // There is a single record so far, the entry payment.
        assertEquals(1, coins.getAdapter().getItemCount());

        room.findViewById(R.id.gift_view).performClick();
        LiveRoomGiftActivity gifts = openNext(LiveRoomGiftActivity.class);
        // Closing the room while the gift screen is on top ends both screens. The gift screen
        // finishes asynchronously, so it is waited for.
        room.findViewById(R.id.title_close).performClick();
        assertTrue(room.isFinishing());
        waitFor(gifts::isFinishing);
        // The server frees the room some time after the close, so this polls the room list.
        waitFor(() -> !firstRoom().get("is_busy").getAsBoolean());
        assertTrue(!LiveShowManager.getInstance().isInLive());
    }

    @Test
    public void aHostSeesAGuestComePayAndLeave() {
        UserInfo guest = login("9876511024", 100);
        // The guest signs in first only to get a token and a balance. The host then signs in with
        // 0 diamonds, which makes the host the current user.
        UserInfo me = login("9876511025", 0);
        server.setIdentity(me.userId, 1);
        // Goes live as the host. The host then enters its own room, using its user id as the room
        // id.
        RestClient.builder().url("/xchat/home/homeApi/StartLive").build(String.class).execute();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveShowManager.getInstance().enterLiveRoom(me.userId);
        LiveShowManager.getInstance().openLiveRoom();
        VideoLiveShowActivity room = openNext(VideoLiveShowActivity.class);
        ViewGroup card = room.findViewById(R.id.guest_view);
        TextView coins = (TextView) ((ViewGroup) room.findViewById(R.id.video_coin_view)).getChildAt(0);
        assertTrue(LiveShowManager.getInstance().isAnchor());

        // liveAs makes the guest's requests with the guest's token while the app stays signed in
        // as the host.
        server.liveAs(guest.token, "EnterRoom", me.userId);
        // The guest's arrival adds one card and shows 30 coins from the entry payment. The charge
        // below raises it to 30 + 30 = 60.
        waitFor(() -> card.getChildCount() == 1 && "Coins 30".equals(coins.getText().toString()));
        // The guest's card is tagged with the guest's user id.
        assertEquals(guest.userId, card.getChildAt(0).getTag());
        server.liveAs(guest.token, "LiveCharge", me.userId);
        waitFor(() -> "Coins 60".equals(coins.getText().toString()));
        server.liveAs(guest.token, "LeaveRoom", me.userId);
        waitFor(() -> card.getChildCount() == 0);

        room.findViewById(R.id.title_close).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void withTooFewDiamondsTheRechargeDialogOpensInstead() {
        // 10 diamonds is below the 30 an entry costs.
        login("9876511021", 10);
        RecyclerView hosts = openList();
        row(hosts, R.id.enter_liveshow).performClick();
        waitFor(() -> "Not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));
        // The list's context is the host-list activity, which hosts the recharge dialog.
        VideoLiveShowListActivity list = (VideoLiveShowListActivity) hosts.getContext();
        waitFor(() -> list.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RechargeDiamondsDialog));
        assertTrue(!LiveShowManager.getInstance().isInLive());
        // After the refusal the balance is still 10 and the user is not in a room.
        assertEquals(10, server.diamonds(UserManager.getInstance().getUserInfo().userId));
    }

    @Test
    public void aBusyHostShowsInACallAndCannotBeEntered() {
        login("9876511022", 100);
        // The first user enters through the REST API, with no screen, which leaves the first room
        // busy.
        RestClient.builder().url("/xchat/live/liveApi/EnterRoom").params("room_id", firstRoom().get("room_id").getAsLong())
                .build(String.class).execute();
        // A second user, signed in after that entry, opens the list and finds the host marked as
        // in a call.
        login("9876511023", 100);
        RecyclerView hosts = openList();
        assertEquals(View.VISIBLE, row(hosts, R.id.in_call_status).getVisibility());
        row(hosts, R.id.enter_liveshow).performClick();
        waitFor(() -> "The host is with someone else".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!LiveShowManager.getInstance().isInLive());
        // The refused click costs the second user nothing.
        assertEquals(100, server.diamonds(UserManager.getInstance().getUserInfo().userId));
    }
}
