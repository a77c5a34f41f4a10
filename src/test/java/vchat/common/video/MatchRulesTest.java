/*
 * Checks the billing and queue rules of video matching against the test server. Each test drives
 * the shared match manager through the helpers of MatchTestCase, which pair this user with the
 * peer and deliver the peer's match-call message. It then reads the outcome from three places: the
 * manager's own state, the diamonds and match history the server keeps, and the events and actions
 * the base class records. The cases cover an MCN call that is charged its price, a charge with too
 * few diamonds, a pairing refused during another call, leaving the queue, and the paid gender
 * filter.
 */
package vchat.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.MatchVideoEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.McnVideoChargeEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean.CallType;
import vchat.common.provider.ProviderFactory;

public class MatchRulesTest extends MatchTestCase {

    /**
     * Sets the peer's MCN price to 30 and gives this user the given diamonds, then loads the match
     * config so the manager reads these server settings before the pairing. It returns the call's
     * channel id.
     */
    private String inMcnCall(int diamonds) {
        server.setMatchTiming(600, 1);
        server.setMcnPrice(peer.userId, 30);
        server.setPaid(me.userId, diamonds, false);
        matches.loadMatchConfig();
        return enterCall(CallType.MATCH_CALL_MCN_START, pair(0), peerBase(true, 30));
    }

    @Test
    public void mcnCallIsChargedItsPriceOnceTheBillingBegins() {
        inMcnCall(100);
        // The charge happens in the background after the call starts, so the test waits for the
        // flag. With 100 diamonds and a price of 30, the total charged is 30 and the server
        // balance drops to 70.
        waitFor(matches::getHasCharged);
        assertEquals(30, matches.getTotalCharged());
        assertEquals(70, server.diamonds(me.userId));
    }

    @Test
    public void mcnChargeWithTooFewDiamondsTellsTheCallScreen() {
        String channel = inMcnCall(20);
        // 20 diamonds is below the price of 30. The charge event is still posted, nothing is
        // taken, and the match info keeps the same channel, so the call is not dropped.
        event(McnVideoChargeEvent.class);
        assertFalse(matches.getHasCharged());
        assertEquals(20, server.diamonds(me.userId));
        assertEquals(channel, matches.getMatchInfo().getChannelId());
    }

    @Test
    public void matchArrivingDuringACallIsRefused() {
        // The call provider is shared by every test, so the finally block must set it back to
        // false or later tests would see a call in progress.
        ProviderFactory.getInstance().getCallProvider().setCallStatus(true);
        try {
            matches.loadMatchConfig();
            Map<String, Object> pairing = pair(0);
            receive(CallType.MATCH_CALL_MCN_START, pairing, peerBase(true, 30), false);
            // The refusal reaches the server's history asynchronously, so the test waits for the
            // history to fill before reading its first entry.
            waitFor(() -> !server.matchHistory(me.userId).isEmpty());
            assertEquals("refused", server.matchHistory(me.userId).get(0).get("result"));
            assertNull(matches.getMatchInfo());
        } finally {
            ProviderFactory.getInstance().getCallProvider().setCallStatus(false);
        }
    }

    @Test
    public void freeMatchMessageIsIgnoredOffTheMatchPage() {
        matches.loadMatchConfig();
        // The match-page flag is false here (teardown clears it and nothing sets it), so this
        // free-match message must not open a call. The MCN message that follows carries only a
        // channel id, so its room token is null.
        receive(CallType.MATCH_CALL_DERECT_ENTER, pair(0), peerBase(false, 0), false);
        receive(CallType.MATCH_CALL_MCN_START, Map.of("channel_id", "other"), peerBase(true, 30), false);
        waitFor(() -> matches.getMatchInfo() != null && "other".equals(matches.getMatchInfo().getChannelId()));
        // Exactly one MatchVideoEvent, the one for the "other" channel, shows the free message
        // before it produced none. No hangup event was posted either.
        assertEquals(1, events.stream().filter(MatchVideoEvent.class::isInstance).count());
        assertTrue(events.stream().noneMatch(MatchVideoHangupEvent.class::isInstance));
    }

    @Test
    public void cancellingOrLeavingTheAppTakesTheUserOutOfTheQueue() {
        matches.startMatch(0);
        assertTrue(matches.cancelMatch());
        waitFor(() -> actions.contains(VideoMatchActionEnum.CANCEL_MATCHINTG));
        // After cancelling, the peer joins the queue and finds no one to pair with.
        assertNull(server.queueForMatch(peer.userId, 0));

        // Only the account is fetched here: the saved current user stays the same, so the next
        // startMatch still queues this user, and the new account later tries to pair against it.
        UserInfo other = login("2025550202");
        matches.startMatch(0);
        // Sending the app to the background must show the toast and end matching. The new account
        // then finds the queue empty.
        matches.onHomeBackground();
        assertEquals("You left the video match", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !matches.isMatching());
        assertNull(server.queueForMatch(other.userId, 0));
    }

    @Test
    public void genderFilterCostsDiamondsAndPairsOnlyThatGender() {
        try {
            // A filtered match (2) without paid diamonds must throw code 6024 and must leave
            // matching off.
            matches.startMatch(2);
            fail();
        } catch (RestException e) {
            assertEquals(6024, e.getCode());
        }
        assertFalse(matches.isMatching());
        server.setPaid(me.userId, 100, false);
        server.setSex(peer.userId, 1);
        // The peer is set to sex 1, so a filter of 2 yields no pairing with it.
        assertNull(pair(2));
        UserInfo woman = login("2025550203");
        server.setSex(woman.userId, 2);
        Map<String, Object> pairing = server.queueForMatch(woman.userId, 0);
        assertNotNull(pairing);
        // The charge for the filtered match takes the balance from 100 to 80.
        assertNotNull(matches.chargeVideoSync((String) pairing.get("channel_id")));
        assertEquals(80, server.diamonds(me.userId));
    }
}
