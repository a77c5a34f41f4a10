/*
 * Runs the video date screen that a match-call message opens, against the test server and the RTC
 * engine. Each test loads the match config, pairs with the peer and marks the app as being on the
 * matching page. It then feeds the call message to receive, after which the date screen is the
 * next activity. Tests check the partner's details, the remote view, friend adding and stopping.
 * They also cover the close countdown, a friend request from the partner, and a recharge offer for
 * an unpaid minute.
 */
package vchat.video.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import vchat.common.greendao.im.ImMatchCallMessageBean.CallType;
import vchat.common.greendao.user.UserBase;
import vchat.common.video.MatchTestCase;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.video.R;

public class VideoDateTest extends MatchTestCase {

    @Test
    public void theMatchedDateShowsThePartnerBefriendsAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        matches.loadMatchConfig();
        Map<String, Object> pairing = pair(0);
        // The app is marked as being on the matching page before the message arrives; openDate
        // does the same.
        matches.setInMatchingPage(true);
        receive(CallType.MATCH_CALL_DERECT_ENTER, pairing, peerBase(false, 0), false);
        VideoDateActivity date = openNext(VideoDateActivity.class);
        String channel = (String) pairing.get("channel_id");
        // The date has joined the pairing's channel once the engine reports that channel as
        // current.
        waitFor(() -> channel.equals(RtcEngine.current().getChannel()));
        assertEquals("Peer", ((TextView) date.findViewById(R.id.user_name)).getText().toString());
        waitFor(() -> date.findViewById(R.id.video_country_view).getVisibility() == View.VISIBLE); // the partner's flag
        assertEquals(1, ((ViewGroup) date.findViewById(R.id.locale_view)).getChildCount());
        // Once the partner joins the channel, the remote view gets its video child.
        RtcEngine.remoteUserJoined(channel, (int) peer.userId);
        waitFor(() -> ((ViewGroup) date.findViewById(R.id.remote_view)).getChildCount() == 1);
        TextView freeLeft = date.findViewById(R.id.price_view); // charged on the call's first second
        waitFor(() -> "2".contentEquals(freeLeft.getText()) && date.findViewById(R.id.price_layout).getVisibility() == View.VISIBLE);

        View addFriend = date.findViewById(R.id.add_friend_view);
        assertEquals(View.VISIBLE, addFriend.getVisibility());
        // Adding the partner hides the button and marks the partner as a friend.
        addFriend.performClick();
        waitFor(() -> addFriend.getVisibility() == View.GONE);
        assertTrue(date.getUser().isOwnerFriend());

        // Stopping asks for confirmation. Afterwards the engine has no channel and the match info
        // is cleared.
        date.findViewById(R.id.iv_stop_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(date::isFinishing);
        assertNull(RtcEngine.current().getChannel());
        assertNull(matches.getMatchInfo());
    }

    /** The date a match-call message opens: a free match closing after closeSecond, from a peer as given. */
    private VideoDateActivity openDate(CallType type, UserBase user, int closeSecond) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        matches.loadMatchConfig();
        Map<String, Object> pairing = pair(0);
        matches.setInMatchingPage(true);
        // closeSecond is sent with the message; tests pass 0 where the close does not matter.
        receive(type, pairing, user, false, closeSecond);
        return openNext(VideoDateActivity.class);
    }

    @Test
    public void aFreeMatchCountsDownToItsClose() {
        VideoDateActivity date = openDate(CallType.MATCH_CALL_DERECT_ENTER, peerBase(false, 0), 60);
        TextView count = date.findViewById(R.id.count_view);
        waitFor(() -> count.getText().length() > 0);
        assertEquals(0xFFFD4109, count.getCurrentTextColor());
        // With a 60-second close, the count reads 01:00, or 00:59 if a second has already passed.
        assertTrue(count.getText().toString().startsWith("01:00") || "00:59".contentEquals(count.getText()));
    }

    @Test
    public void thePartnersFriendRequestIsAnsweredFromTheDate() {
        UserBase partner = peerBase(false, 0);
        // A partner already marked as a friend makes the date show a dialog, and OK makes the
        // partner the user's friend.
        partner.setRelation(UserBase.RELATION_FRIEND);
        VideoDateActivity date = openDate(CallType.MATCH_CALL_DERECT_ENTER, partner, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> date.getUser().isOwnerFriend());
    }

    @Test
    public void aCallMinuteThatCantBePaidOffersARecharge() {
        server.setMatchTiming(600, 1);
        // The peer's price of 30 is above the 20 diamonds held, so the first minute can't be paid
        // and the recharge dialog opens.
        server.setMcnPrice(peer.userId, 30);
        server.setPaid(me.userId, 20, false);
        VideoDateActivity date = openDate(CallType.MATCH_CALL_MCN_START, peerBase(true, 30), 0);
        waitFor(() -> date.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RechargeDiamondsDialog));
    }
}
