/*
 * Follows a free video match from pairing to hangup, and checks that each way the peer's side can
 * go away ends the call. Once the call ends, the match info must be gone, the last recorded action
 * must be LEAVE_VIDEO_PAGE, and the fake engine must have left its channel. The test expects these
 * to hold whether the call was hung up here, ended by the peer's end message, dropped from the
 * channel, or lost to a broken connection.
 */
package vchat.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import vchat.common.event.MatchCountChangeEvent;
import vchat.common.event.MatchVideoEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.VideoCallEndEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean.CallType;

public class VideoMatchTest extends MatchTestCase {

    private String inFreeCall() {
        matches.loadMatchConfig();
        return enterCall(CallType.MATCH_CALL_DERECT_ENTER, pair(0), peerBase(false, 0));
    }

    private void waitForCallEnd() {
        // The action list is appended asynchronously, so the whole condition is polled until it
        // holds.
        waitFor(() -> matches.getMatchInfo() == null && actions.get(actions.size() - 1) == VideoMatchActionEnum.LEAVE_VIDEO_PAGE);
        assertNull(RtcEngine.current().getChannel());
    }

    @Test
    public void freeMatchEntersTheCallChargesOnceAndHangsUp() {
        assertTrue(matches.loadMatchConfig());
        // The config starts with 3 free matches. After this call the count event reports 2.
        assertEquals(3, matches.getMatchConfig().getLeftMatchCounts());
        Map<String, Object> pairing = pair(0);
        assertTrue(matches.isMatching());
        String channel = enterCall(CallType.MATCH_CALL_DERECT_ENTER, pairing, peerBase(false, 0));
        event(MatchVideoEvent.class);
        // Entering the call starts the video date screen and turns matching off. The match info
        // holds the pairing's room token.
        assertEquals("vchat.video.date.VideoDateActivity", nextStarted().getComponent().getClassName());
        assertFalse(matches.isMatching());
        assertEquals(pairing.get("room_token"), matches.getMatchInfo().getToken());

        matches.setVoiceEnabled(false);
        // Muting acts on the engine at once, but the live mute value updates later, so it is
        // polled.
        assertTrue(RtcEngine.current().isLocalAudioMuted());
        waitFor(() -> matches.voiceStatus.getMutedLive().getValue());
        matches.setVoiceEnabled(true);
        assertFalse(RtcEngine.current().isLocalAudioMuted());

        assertEquals(2, event(MatchCountChangeEvent.class).getCount());
        matches.hangUpVideoCallSync(channel, peer.userId);
        // Hanging up here posts an end event whose isEnded is false. The server then records the
        // match in both users' histories, as invalid for this user and under the same channel for
        // the peer.
        assertFalse(event(VideoCallEndEvent.class).isEnded());
        waitForCallEnd();
        assertEquals("invalid", server.matchHistory(me.userId).get(0).get("result"));
        assertEquals(channel, server.matchHistory(peer.userId).get(0).get("channel_id"));
    }

    @Test
    public void peerHangingUpEndsTheCall() {
        matches.loadMatchConfig();
        Map<String, Object> pairing = pair(0);
        enterCall(CallType.MATCH_CALL_DERECT_ENTER, pairing, peerBase(false, 0));
        receive(CallType.MATCH_CALL_END, pairing, peerBase(false, 0), true);
        event(MatchVideoHangupEvent.class);
        waitForCallEnd();
    }

    @Test
    public void peerDroppingOutOfTheChannelEndsTheCall() {
        String channel = inFreeCall();
        // The peer must first join the channel, so that its offline callback, with the dropped
        // reason, applies to a known remote user.
        RtcEngine.remoteUserJoined(channel, (int) peer.userId);
        RtcEngine.remoteUserOffline(channel, (int) peer.userId, RtcEngine.USER_OFFLINE_DROPPED);
        event(MatchVideoHangupEvent.class);
        waitForCallEnd();
        waitFor(() -> !server.matchHistory(me.userId).isEmpty());
    }

    @Test
    public void lostConnectionEndsTheCall() {
        inFreeCall();
        RtcEngine.loseConnection();
        event(MatchVideoHangupEvent.class);
        waitForCallEnd();
    }
}
