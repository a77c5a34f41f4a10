/*
 * Checks the gift pages' refusals and exits: a gift to yourself, too few diamonds, a live gift
 * panel closed by the end of a call or show, and an adventure game refused while one is already
 * running. Each case that stops a gift also checks the sender's diamond balance on the test
 * server, so a refusal is proved to have charged nothing. The live panel cases share livePanel,
 * which routes to the panel and waits for it to load before any tap.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vchat.common.event.LiveShowEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.VideoQuickChargeEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.RoomTestCase;
import vchat.common.web.view.WebActivity;
import vchat.faceme.R;
import vchat.faceme.message.room.game.adventure.AdventureGameDialog;

public class RoomGiftRulesTest extends RoomTestCase {

    /**
     * Opens the live gift panel through its router path, with the gift type and a receiver that
     * carries only the other user's id. It then waits until item_3 is visible and the
     * left_diamonds view exists, so clicks and balance reads in the tests don't race the panel's
     * loading.
     */
    private LiveRoomGiftActivity livePanel(int giftType) {
        UserBase to = new UserBase();
        to.setUserId(other.userId);
        ARouter.getInstance().build("/message/nightclubroom/gift").withInt("gift_type", giftType)
                .withParcelable("gift_user_type", to).navigation(app);
        LiveRoomGiftActivity page = openNext(LiveRoomGiftActivity.class);
        waitFor(() -> page.findViewById(R.id.item_3).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.left_diamonds) != null);
        return page;
    }

    @Test
    public void aGiftToYourselfIsRefused() {
        server.setPaid(me.userId, 100, false);
        long id = server.openVoiceRoom(other.userId, "Mine too", 1, false);
        server.enterVoiceRoom(me.userId, id);
        server.sitInVoiceRoom(me.userId, id, 1);
        rooms.enterRoom(id);
        rooms.openGiftPage(app, me.userId);
        RoomGiftActivity page = openNext(RoomGiftActivity.class);
        // Tapping waits for a grid of exactly 3 gifts; the refusal must leave the page open and
        // the balance at 100.
        RoomGiftsTest.tap(RoomGiftsTest.giftGrid(page, 3), 0);
        assertEquals(app.getString(R.string.donot_send_to_youself), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(100, server.diamonds(me.userId));
    }

    @Test
    public void tooFewDiamondsAsksForARecharge() {
        server.setPaid(me.userId, 50, false);
        LiveRoomGiftActivity call = livePanel(6);
        // With 50 diamonds, gift type 6 shows the balance "50"; tapping item_3 then posts a
        // VideoQuickChargeEvent and closes the panel instead of sending.
        waitFor(() -> ((TextView) call.findViewById(R.id.left_diamonds)).getText().toString().equals("50"));
        call.findViewById(R.id.item_3).performClick();
        event(VideoQuickChargeEvent.class);
        assertTrue(call.isFinishing());

        LiveRoomGiftActivity club = livePanel(4);
        // In gift type 4 the charge button opens a WebActivity and the panel stays open; neither
        // path spends the 50 diamonds.
        club.findViewById(R.id.tv_charge).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(club.isFinishing());
        assertEquals(50, server.diamonds(me.userId));
    }

    @Test
    public void livePanelClosesWhenTheCallOrShowEnds() {
        LiveRoomGiftActivity page = livePanel(8);
        // A LiveShowEvent with 0 leaves the panel open; only the leave type closes it. In type 5 a
        // MatchVideoHangupEvent closes it.
        EventBus.getDefault().post(new LiveShowEvent(0));
        assertFalse(page.isFinishing());
        EventBus.getDefault().post(new LiveShowEvent(LiveShowEvent.leaveType()));
        assertTrue(page.isFinishing());
        LiveRoomGiftActivity date = livePanel(5);
        EventBus.getDefault().post(new MatchVideoHangupEvent());
        assertTrue(date.isFinishing());
    }

    @Test
    public void adventureIsRefusedWhileAGameRuns() {
        server.setPaid(me.userId, 100, false);
        RoomInfo room = enterOthersRoom();
        // Setting an Adventure on the room before the dialog opens is what makes the send below
        // count as a second game.
        room.setGame(new vchat.common.voice.Adventure());
        AdventureGameDialog dialog = new AdventureGameDialog();
        dialog.showDialog(RoomGiftsTest.host().getSupportFragmentManager());
        // The dialog's views exist only once the main looper has run the pending fragment work.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View send = dialog.getDialog().findViewById(R.id.send);
        // One player is listed; all are chosen and sent, but the send gives the waiting toast and
        // leaves the 100 diamonds untouched.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) dialog.getDialog().findViewById(R.id.recycler_view))
                .getAdapter().getItemCount() == 1);
        dialog.getDialog().findViewById(R.id.choose_all).performClick();
        send.performClick();
        assertEquals(app.getString(R.string.adventure_game_choose_waiting), ShadowToast.getTextOfLatestToast());
        assertEquals(100, server.diamonds(me.userId));
    }
}
