/*
 * Plays an incoming video call through FaceVideoActivity using CallTestCase's peer helpers. An
 * invite from the peer arrives, and accepting it sends CALL_ACCEPT and joins the channel "call_o".
 * A simulated join by the remote user starts the call timer. Mute is then checked on the engine,
 * and hang-up is checked in the message sent.
 */
package vchat.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.Robolectric;

import vchat.common.call.CallTestCase;
import vchat.common.greendao.im.ImCallMessageBean.CallType;
import vchat.video.R;

public class FaceVideoTest extends CallTestCase {

    @Test
    public void incomingVideoCallIsAnsweredMutedAndHungUpOnTheOlderScreen() {
        fromPeer(CallType.CALL_VIDEO, "call_o", CallType.CALL_VIDEO);
        // The invite's own start of an activity is only awaited. The screen under test is built
        // directly with Robolectric.
        waitFor(() -> nextStarted() != null);
        FaceVideoActivity screen = Robolectric.buildActivity(FaceVideoActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.cl_refuse_accept).getVisibility() == View.VISIBLE);
        assertEquals("invites you to a video call", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());

        click(screen.findViewById(R.id.iv_accept));
        sent(CallType.CALL_ACCEPT);
        waitFor(() -> "call_o".equals(RtcEngine.current().getChannel()));
        // The remote user joins under the peer's user id, cast to int.
        RtcEngine.remoteUserJoined("call_o", (int) peer.userId);
        waitFor(() -> screen.findViewById(R.id.chr_time).getVisibility() == View.VISIBLE);

        click(screen.findViewById(R.id.iv_mute));
        assertTrue(RtcEngine.current().isLocalAudioMuted());
        click(screen.findViewById(R.id.iv_end_call));
        // The hang-up message is expected to carry is_bridge 1, and the screen closes afterwards.
        assertEquals(1, sent(CallType.CALL_HANG_UP).is_bridge);
        waitFor(screen::isFinishing);
    }
}
