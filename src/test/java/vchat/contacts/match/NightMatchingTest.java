/*
 * Robolectric tests of the night-club matching flow against the test server, with its clock set to
 * 21:00. openMatching opens MainActivity and routes to the matching screen with auto-matching on.
 * It returns only after the matching has started another screen, whose intent it keeps in club.
 * The tests check the count-down and partner, the VIP speed-up, a NightClubEvent of type 6 closing
 * the screen, entering a host's video club, matching with no host free, and the blurred match
 * history.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalTime;

import vchat.common.event.NightClubEvent;
import vchat.common.live.NightClubManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.entity.response.UserInfo;
import vchat.common.widget.dialog.VipExclusiveDialog;
import vchat.contacts.R;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.video.club.VideoClubActivity;

public class NightMatchingTest extends AppTestCase {
    /** The club the match leads into. */
    private Intent club;

    /** The matching screen opened by its route, matching at once. */
    private NightMatchingActivity openMatching(UserInfo me) {
        server.setTimeOfDay(LocalTime.of(21, 0)); // the club's open hours
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Goes through the route instead of building the activity; is_auto_match starts matching
        // at once, and openNext picks up the screen the route started.
        ARouter.getInstance().build("/contacts/match/night_matching").withBoolean("is_auto_match", true).navigation(main.get());
        NightMatchingActivity screen = openNext(NightMatchingActivity.class);
        // The assignment inside the lambda fills club with the next started intent, so club stays
        // null in tests that never call openMatching.
        waitFor(() -> (club = nextStarted()) != null);
        return screen;
    }

    private static int countdown(NightMatchingActivity screen) {
        // Throws NumberFormatException if the label is not a plain integer.
        return Integer.parseInt(((TextView) screen.findViewById(R.id.rankings_value)).getText().toString());
    }

    @Test
    public void matchingCountsDownAndBackCancelsIt() {
        NightMatchingActivity screen = openMatching(MatchCardsTest.login("9876522221"));
        shadowOf(Looper.getMainLooper()).idle();
        int first = countdown(screen);
        // Only the range 88 to 100 is checked, not an exact starting value.
        assertTrue(first >= 88 && first <= 100);
        assertEquals("Priya", NightClubManager.getInstance().getPartnerUser().getNickname());
        // The back key goes to onKeyDown directly, and the screen must then finish.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(screen::isFinishing);
    }

    @Test
    public void speedUpOffersVipAndABoughtVipMatchesAgainSooner() {
        UserInfo me = MatchCardsTest.login("9876522222");
        NightMatchingActivity screen = openMatching(me);
        waitFor(() -> screen.findViewById(R.id.speed_up).isClickable());
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.speed_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For a user who is not VIP, the tap must add the VIP offer dialog to the screen's
        // fragments.
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VipExclusiveDialog));

        // The server makes the user VIP before the event is posted, so the screen reloads a VIP
        // account.
        server.setPaid(me.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        TextView speedUp = screen.findViewById(R.id.speed_up);
        waitFor(() -> "VIP speeding up".contentEquals(speedUp.getText()));
        // Only an upper bound of 30 is checked, because the count keeps running.
        waitFor(() -> countdown(screen) <= 30); // the sped-up match's count
    }

    @Test
    public void clubEventSixClosesTheScreens() {
        NightMatchingActivity screen = openMatching(MatchCardsTest.login("9876522223"));
        NightClubEvent close = new NightClubEvent();
        close.setEventType(6);
        EventBus.getDefault().post(close);
        // Checked straight after post with no wait, so the screen has to finish while the event is
        // being delivered.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMatchWithAHostOpensItsClubWhichClosesTheMatching() {
        UserInfo me = MatchCardsTest.login("9876522226");
        // 100 diamonds are paid, and camera, audio and storage permissions are granted before the
        // club room is built.
        server.setPaid(me.userId, 100, false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NightMatchingActivity matching = openMatching(me);
        assertEquals(VideoClubActivity.class.getName(), club.getComponent().getClassName());
        // Building the room from the captured intent must finish the matching screen.
        VideoClubActivity room = Robolectric.buildActivity(VideoClubActivity.class, club).setup().get();
        assertTrue(matching.isFinishing());
        TextView price = room.findViewById(vchat.video.R.id.price_tv);
        waitFor(() -> "60/min".equals(price.getText().toString()));
        room.findViewById(vchat.video.R.id.title_close).performClick();
    }

    @Test
    public void withNoHostFreeTheNightClubGoesOnMatchingOnTheMatchingScreen() {
        MatchCardsTest.login("9876522227");
        server.setTimeOfDay(LocalTime.of(21, 0)); // the club's open hours
        NightClubPresenter.MatchResult taken;
        // Every StartMatch call that returns a partner sets that partner's identity to 0 on the
        // server; the loop ends at the first call with no partner.
        while ((taken = RestClient.builder().url("/xchat/nightclub/nightclubApi/StartMatch")
                .build(NightClubPresenter.MatchResult.class).execute()).getPartner() != null) {
            server.setIdentity(taken.getPartner().getUserId(), 0);
        }
        // Opened directly instead of through openMatching, so no club intent is waited for.
        NightClubActivity club = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        waitFor(() -> club.findViewById(R.id.btn_match).isEnabled());
        club.findViewById(R.id.btn_match).performClick();
        NightMatchingActivity matching = openNext(NightMatchingActivity.class);
        matching.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(matching::isFinishing);
    }

    @Test
    public void historyIsBlurredUntilVipThenOpensTheHost() {
        UserInfo me = MatchCardsTest.login("9876522225");
        server.setPaid(me.userId, 500, false);
        // The id returned by addUser is kept as priya, given identity 32, and entered once through
        // EnterClub, so the history has one entry.
        long priya = server.addUser("Host", 2, "01/01/1999", 1);
        server.setIdentity(priya, 32);
        RestClient.builder().url("/xchat/nightclub/nightclubApi/EnterClub").params("host_id", priya)
                .build(com.innotech.deercommon.bean.base.BaseResponse.class).execute();
        NightMatchingActivity matching = openMatching(me);
        ((FaceToolbar) matching.findViewById(R.id.toolbar)).getRightText().performClick();
        NormalNightHistoryActivity history = openNext(NormalNightHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor(() -> history.findViewById(R.id.blur_view).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // While the history is blurred, tapping the entry must start nothing.
        Intent none = nextStarted();
        assertEquals(null, none);

        server.setPaid(me.userId, 500, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        waitFor(() -> history.findViewById(R.id.blur_view).getVisibility() == View.GONE);
        list.getChildAt(0).performClick();
        Intent profile = nextStarted();
        // Once the user is VIP, the same entry opens that host's profile by user_id.
        assertEquals(priya, profile.getLongExtra("user_id", 0));
    }
}
