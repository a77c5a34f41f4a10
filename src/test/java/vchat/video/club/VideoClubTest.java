/*
 * Runs a guest through the night club match into a video club, with the balance as the thing under
 * test. openClub logs in a new user with a given number of diamonds and sets the server clock into
 * open hours. It grants media permissions and goes from the match screen through the waiting
 * screen to the club. Along the way it fills the user, host and waiting-screen fields. Tests then
 * check the per-minute charge, gifts and the coin record, or that a short balance closes the club
 * untouched.
 */
package vchat.video.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

import vchat.common.entity.response.UserInfo;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.contacts.match.NightClubActivity;
import vchat.contacts.match.NightWaitingActivity;
import vchat.faceme.AppTestCase;
import vchat.video.R;

public class VideoClubTest extends AppTestCase {
    /**
     * Set by openClub, which each test calls before reading these fields.
     */
    private UserInfo me;
    private long host;
    private NightWaitingActivity waiting;

    /**
     * Retries waitFor up to three times and rethrows the third AssertionError, for waits that can
     * outlast one waitFor.
     */
    private static void waitLong(java.util.function.BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** A user with the diamonds matches a club host on the night club screen, waits for the host, then the club opens. */
    private VideoClubActivity openClub(String mobile, int diamonds) {
        me = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "91").params("mobile", mobile).params("nation", 1)
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(me);
        server.setPaid(me.userId, diamonds, false);
        server.setTimeOfDay(LocalTime.of(21, 0)); // the club's open hours
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NightClubActivity match = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        // The match button is pressed only once it is enabled.
        waitFor(() -> match.findViewById(vchat.contacts.R.id.btn_match).isEnabled());
        match.findViewById(vchat.contacts.R.id.btn_match).performClick();
        waiting = openNext(NightWaitingActivity.class);
        // The host id is read while the partner is still set, because closing the club clears it.
        host = NightClubManager.getInstance().getPartnerUser().getUserId();
        return openNext(VideoClubActivity.class);
    }

    @Test
    public void aGuestJoinsTheMatchedClubPaysSeesAGiftAndLeaves() {
        VideoClubActivity club = openClub("9876511030", 100);
        TextView price = club.findViewById(R.id.price_tv);
        // Starting from 100 diamonds, the first minute at 60 leaves 40.
        waitFor(() -> "60/min".equals(price.getText().toString()));
        assertEquals(40, server.diamonds(me.userId));

        // The server sends a gift for this user and host, and the gift title ends with its name
        // and its count of 2.
        server.clubGift(me.userId, host, "Rose", 2, 10);
        TextView gift = club.findViewById(R.id.gift_title);
        waitLong(() -> gift.getText().toString().endsWith("sent Rose x2"));

        club.findViewById(R.id.coin_layout).performClick();
        // A one-slot array lets the lambda store the fragment it finds; the wait ends only once
        // that fragment has a view.
        VideoClubCoinsRecordFragment[] record = new VideoClubCoinsRecordFragment[1];
        waitFor(() -> (record[0] = (VideoClubCoinsRecordFragment) club.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoClubCoinsRecordFragment).findFirst().orElse(null)) != null
                && record[0].getView() != null);
        assertEquals(2, ((RecyclerView) record[0].requireView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Rose", ((TextView) record[0].requireView().findViewById(R.id.item_1).findViewById(R.id.gift_name)).getText().toString());

        club.findViewById(R.id.title_close).performClick();
        assertTrue(club.isFinishing());
        // Closing clears the partner, and the host ends with two coin records on the server.
        assertNull(NightClubManager.getInstance().getPartnerUser());
        waitFor(() -> server.coinRecords(host, true).size() == 2);
    }

    @Test
    public void theClubOpeningClosesTheWaitingScreen() {
        VideoClubActivity club = openClub("9876511032", 100);
        assertTrue(waiting.isFinishing());
        TextView price = club.findViewById(R.id.price_tv);
        waitFor(() -> "60/min".equals(price.getText().toString()));
        club.findViewById(R.id.title_close).performClick();
    }

    @Test
    public void aGuestWithoutTheFirstMinutesDiamondsIsToldAndTheClubCloses() {
        VideoClubActivity club = openClub("9876511031", 10);
        // 10 diamonds are below the 60 of the first minute: the club finishes with a toast, and
        // neither the balance nor the host's records change.
        waitFor(club::isFinishing);
        assertEquals("Not enough diamonds", ShadowToast.getTextOfLatestToast());
        assertEquals(10, server.diamonds(me.userId));
        assertEquals(0, server.coinRecords(host, true).size());
    }
}
