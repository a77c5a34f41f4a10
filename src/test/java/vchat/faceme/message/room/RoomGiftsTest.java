/*
 * Covers gifts and room games from end to end: a room gift that moves diamonds into room coins,
 * the first-recharge entry, a live gift to the other side of a call, starting an adventure game
 * for the chosen seats, and the views and dialogs those games use. The static helpers giftGrid,
 * tap and host are also used by RoomGiftRulesTest. They read the gift grid once it has loaded,
 * fire an item's click listener without a layout pass, and give each dialog or view a fresh
 * resumed FragmentActivity. Balances and received gifts are checked on the test server, and events
 * through the event helper.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.event.ShowGiftPackEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.voice.Adventure;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomTestCase;
import vchat.common.web.view.WebActivity;
import vchat.faceme.R;
import vchat.faceme.message.room.game.adventure.AdventureGameCountView;
import vchat.faceme.message.room.game.adventure.AdventureGameDialog;
import vchat.faceme.message.room.game.heart.HeartWheelView;
import vchat.faceme.message.view.fragment.RoomGameCenterFragment;

public class RoomGiftsTest extends RoomTestCase {

    static RecyclerView giftGrid(android.app.Activity page, int count) {
        // The grid is looked up again on each check because it may not exist yet; the one-element
        // array lets the lambda store it for the return.
        RecyclerView[] grid = new RecyclerView[1];
        // Returns only once the adapter holds exactly count items, so a tap never hits a
        // half-filled grid.
        waitFor(() -> (grid[0] = page.findViewById(R.id.gift_list)) != null && grid[0].getAdapter().getItemCount() == count);
        return grid[0];
    }

    static void tap(RecyclerView list, int position) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The adapter's click listener is called directly with the position, so no row has to be
        // laid out or measured.
        adapter.getOnItemClickListener().onItemClick(adapter, list, position);
    }

    static FragmentActivity host() {
        // setup() carries the activity through create, start and resume, so its fragment manager
        // can show dialogs right away.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void roomGiftGoesToTheSeatUserAndCountsAsCoins() {
        server.setPaid(me.userId, 100, false);
        RoomInfo room = enterOthersRoom();
        rooms.openRoomGifts(app);
        RoomGiftActivity page = openNext(RoomGiftActivity.class);
        // The gift at position 1 costs 50: the balance drops from 100 to 50, and the same 50 is
        // booked as my coins in the room.
        tap(giftGrid(page, 3), 1);
        waitFor(page::isFinishing);
        assertEquals(50, server.diamonds(me.userId));
        assertEquals(50, server.roomCoins(room.getRoomId(), me.userId));

        // The presenter is given a view that only collects each loaded page; the first page's
        // first row must be me with 50 coins.
        List<List<? extends RoomInfo.Coin>> loaded = new ArrayList<>();
        RoomCoinListPresenter coins = new RoomCoinListPresenter(null);
        coins.attachView(new RoomCoinListContract.View() {
            public void onCoinListLoaded(List<? extends RoomInfo.Coin> list, boolean isFirstPage) {
                loaded.add(list);
            }

            public void onCoinListFailed() {
            }
        });
        coins.fetchList(room);
        waitFor(() -> !loaded.isEmpty());
        assertEquals(me.userId, loaded.get(0).get(0).user.getUserId());
        assertEquals(50, loaded.get(0).get(0).coins);
    }

    @Test
    public void unpaidUserSeesTheFirstRechargeEntry() {
        // No setPaid call here, so the user counts as unpaid and the page shows tv_first_recharge,
        // which opens a WebActivity.
        enterOthersRoom();
        rooms.openRoomGifts(app);
        RoomGiftActivity page = openNext(RoomGiftActivity.class);
        View entry = page.findViewById(R.id.tv_first_recharge);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        assertTrue(nextStarted().getComponent().getClassName().equals(WebActivity.class.getName()));
    }

    @Test
    public void liveGiftGoesToTheOtherSideOfTheCall() {
        server.setPaid(me.userId, 100, false);
        UserBase to = new UserBase();
        to.setUserId(other.userId);
        ARouter.getInstance().build("/message/nightclubroom/gift").withInt("gift_type", 6)
                .withParcelable("gift_user_type", to).navigation(app);
        LiveRoomGiftActivity page = openNext(LiveRoomGiftActivity.class);
        View crown = page.findViewById(R.id.item_2);
        // Waiting for the balance text "100" as well as the visible crown keeps the click from
        // running before the balance has loaded.
        waitFor(() -> crown.getVisibility() == View.VISIBLE
                && ((TextView) page.findViewById(R.id.left_diamonds)).getText().toString().equals("100"));
        crown.performClick();
        waitFor(page::isFinishing);
        // The crown costs 99, so 100 diamonds leave 1.
        assertEquals(1, server.diamonds(me.userId));
        // The receiver's gift list is fetched raw and turned back into JSON, so the check is a
        // plain search for "Crown".
        String gifts = new Gson().toJson(RestClient.builder().url("/xchat/user/userApi/GetReceiveGifts")
                .params("slave_id", other.userId).build(Object.class).execute());
        assertTrue(gifts, gifts.contains("Crown"));
    }

    @Test
    public void adventureGameStartsForTheSeatsChosen() {
        // Ann sits in seat 2 next to the host, so the dialog lists 2 players once its adapter is
        // set.
        long ann = server.addUser("Ann", 2, "01/01/2000", 3);
        long id = server.openVoiceRoom(other.userId, "Games", 1, false);
        server.enterVoiceRoom(ann, id);
        server.sitInVoiceRoom(ann, id, 2);
        server.setPaid(me.userId, 100, false);
        RoomInfo room = rooms.enterRoom(id);
        AdventureGameDialog dialog = new AdventureGameDialog();
        dialog.showDialog(host().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView seats = dialog.getDialog().findViewById(R.id.recycler_view);
        waitFor(() -> seats.getAdapter() != null && seats.getAdapter().getItemCount() == 2);
        dialog.getDialog().findViewById(R.id.choose_all).performClick();
        // With both players chosen the send label reads "Costs 20 diamonds", and after sending the
        // balance goes from 100 to 80.
        assertEquals("Costs 20 diamonds", ((TextView) dialog.getDialog().findViewById(R.id.send_consume)).getText().toString());
        dialog.getDialog().findViewById(R.id.send).performClick();
        // The posted Adventure carries both players; the dialog closes and the room then has a
        // game.
        assertEquals(2, event(Adventure.class).getPlayers().size());
        waitFor(() -> dialog.getDialog() == null);
        assertTrue(room.getGame() != null);
        assertEquals(80, server.diamonds(me.userId));
    }

    @Test
    public void countViewCountsDownThenFinishes() {
        AdventureGameCountView view = new AdventureGameCountView(host(), null);
        boolean[] done = new boolean[1];
        view.show("Truth or dare", () -> done[0] = true);
        TextView count = view.findViewById(R.id.title_view);
        // The count starts at "3" and drops one per second: after 2 seconds it reads "1", and one
        // more second calls the finish callback.
        assertEquals("3", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(done[0]);
    }

    @Test
    public void heartWheelTurnsTheWinnerToTheTop() {
        HeartWheelView wheel = new HeartWheelView(host(), null);
        List<UserBase> users = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            users.add(new UserBase());
        }
        wheel.setData(users);
        // The wheel is measured and laid out at 600 by 600 so the animation has a size to work
        // with.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        wheel.layout(0, 0, 600, 600);
        boolean[] finished = new boolean[1];
        wheel.animateToUser(users.get(1), 2, 1000, ok -> {
            finished[0] = ok;
            // The listener is a Kotlin function type, so the Java lambda has to return Unit.
            return kotlin.Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(finished[0]);
        // Three users give 120 degrees per slot. Winner index 1 sits at -120, and 2 full turns add
        // 720, so the final rotation is 600 degrees.
        assertEquals(-120f + 720f, wheel.getRotation(), 0.01f);
    }

    @Test
    public void gameBannerOpensTheGiftPack() {
        RoomGameCenterFragment banner = new RoomGameCenterFragment();
        Bundle args = new Bundle();
        // Only type and gift_id matter here: clicking the banner posts a ShowGiftPackEvent with
        // gift id 7.
        args.putSerializable("gameInfo", new Gson().fromJson("{\"type\":1,\"gift_id\":7,\"icon\":\"\"}",
                VoiceRoomBannerInfo.VoiceRoomGameInfo.class));
        banner.setArguments(args);
        FragmentActivity host = host();
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        banner.requireView().performClick();
        assertEquals(7, event(ShowGiftPackEvent.class).getGiftId());
    }

    @Test
    public void firstPayAndGameDialogsCallTheirListeners() {
        List<String> taps = new ArrayList<>();
        // The pay dialog's listener records "pay" when tv_go is clicked; the games dialog records
        // the item that was clicked.
        FirstPayDialog pay = new FirstPayDialog(() -> taps.add("pay"));
        pay.showDialog(host().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        pay.getDialog().findViewById(R.id.tv_go).performClick();
        RoomBottomGameDialog games = new RoomBottomGameDialog();
        games.setItemListener(new RoomBottomGameDialog.ItemListener() {
            public void onTruthDareClick() {
                taps.add("truth");
            }

            public void onDiceClick() {
                taps.add("dice");
            }

            public void onFingerClick() {
                taps.add("finger");
            }

            public void onHeartDrawClick() {
                taps.add("heart");
            }
        });
        games.showDialog(host().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        games.getDialog().findViewById(R.id.tv_room_dice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the dice item was clicked, so the taps are exactly "pay" then "dice", and both
        // dialogs are dismissed after their clicks.
        assertEquals(List.of("pay", "dice"), taps);
        assertTrue(pay.getDialog() == null && games.getDialog() == null);
    }
}
