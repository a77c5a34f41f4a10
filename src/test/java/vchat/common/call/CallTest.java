package vchat.common.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.manager.VideoConflictManager;
import vchat.faceme.message.room.LiveRoomGiftActivity;
import vchat.video.R;
import vchat.video.v2.FaceVideo2Activity;

public class CallTest extends CallTestCase {

    @Test
    public void videoCallToAFriendRingsConnectsChargesAndHangsUp() {
        server.makeFriends(me.userId, peer.userId);
        server.setPaid(me.userId, 100, false);
        server.setCallPrice(peer.userId, 30, 10);
        CallPresenter presenter = new CallPresenter();
        presenter.attachView(caller());
        boolean[] started = new boolean[1];
        presenter.callVideo(base(peer, true), null, () -> started[0] = true);

        Dialog consent = ShadowDialog.getLatestDialog();
        click(consent.findViewById(vchat.common.R.id.tv_confirm));
        FaceVideo2Activity screen = openNext(FaceVideo2Activity.class);
        assertTrue(started[0]);
        assertFalse(VideoConflictManager.getInstance().isCalling());
        ImCallMessageBean invite = sent(ImCallMessageBean.CallType.CALL_VIDEO);
        assertEquals(me.userId, invite.user.getUserId());
        waitFor(() -> invite.channelId.equals(RtcEngine.current().getChannel())
                && "Waiting for an answer…".contentEquals(((TextView) screen.findViewById(R.id.des)).getText()));

        fromPeer(ImCallMessageBean.CallType.CALL_ACCEPT, invite.channelId, ImCallMessageBean.CallType.CALL_VIDEO);
        RtcEngine.remoteUserJoined(invite.channelId, (int) peer.userId);
        waitFor(() -> server.diamonds(me.userId) == 70);
        assertEquals(View.GONE, screen.findViewById(R.id.face_video_option_layout).getVisibility());

        click(screen.findViewById(R.id.close_view));
        click(ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.btn_ok));
        ImCallMessageBean end = sent(ImCallMessageBean.CallType.CALL_HANG_UP);
        assertEquals(1, end.is_bridge);
        assertEquals(ImCallMessageBean.HangUpType.USER_CLOSE, end.hang_up_type);
        waitFor(screen::isFinishing);
        assertEquals(null, RtcEngine.current().getChannel());
    }

    @Test
    public void incomingVoiceCallIsAnsweredAndEndsWhenThePeerHangsUp() {
        fromPeer(ImCallMessageBean.CallType.CALL_VOICE, "call_p", ImCallMessageBean.CallType.CALL_VOICE);
        FaceVideo2Activity screen = openNext(FaceVideo2Activity.class);
        waitFor(() -> screen.findViewById(R.id.iv_accept).getVisibility() == View.VISIBLE);
        assertEquals("invites you to a voice call", ((TextView) screen.findViewById(R.id.des)).getText().toString());

        click(screen.findViewById(R.id.iv_accept));
        sent(ImCallMessageBean.CallType.CALL_ACCEPT);
        waitFor(() -> RtcEngine.current() != null && "call_p".equals(RtcEngine.current().getChannel()));

        fromPeer(ImCallMessageBean.CallType.CALL_HANG_UP, "call_p", ImCallMessageBean.CallType.CALL_VOICE);
        waitFor(screen::isFinishing);
        assertEquals(null, CallManager.getInstance().getCallOperator());
    }

    @Test
    public void paidCallShowsTheChargeTipThenTheChargeDialogWhenDiamondsRunOut() {
        server.setPaid(me.userId, 20, false);
        server.setCallPrice(peer.userId, 30, 10);
        fromPeer(ImCallMessageBean.CallType.CALL_VIDEO, "call_q", ImCallMessageBean.CallType.CALL_VIDEO);
        FaceVideo2Activity screen = openNext(FaceVideo2Activity.class);
        waitFor(() -> screen.findViewById(R.id.iv_accept).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.iv_accept));

        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("A video call with Peer costs 30 diamonds a minute.",
                ((TextView) tip.findViewById(vchat.common.R.id.dialog_title)).getText().toString());
        click(tip.findViewById(vchat.common.R.id.btn_ok));
        sent(ImCallMessageBean.CallType.CALL_ACCEPT);
        waitFor(() -> "call_q".equals(RtcEngine.current().getChannel()));
        RtcEngine.remoteUserJoined("call_q", (int) peer.userId);

        waitFor(() -> ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog().isShowing());
        Dialog charge = ShadowDialog.getLatestDialog();
        assertEquals(20, server.diamonds(me.userId));
        click(charge.findViewById(vchat.common.R.id.iv_close));
        assertEquals(1, sent(ImCallMessageBean.CallType.CALL_HANG_UP).is_bridge);
        waitFor(screen::isFinishing);
    }

    @Test
    public void theGiftPanelOpenedFromTheCallClosesWhenTheCallEnds() {
        fromPeer(ImCallMessageBean.CallType.CALL_VOICE, "call_g", ImCallMessageBean.CallType.CALL_VOICE);
        FaceVideo2Activity screen = openNext(FaceVideo2Activity.class);
        waitFor(() -> screen.findViewById(R.id.iv_accept).getVisibility() == View.VISIBLE);
        click(screen.findViewById(R.id.iv_accept));
        click(screen.findViewById(R.id.gift_view));
        LiveRoomGiftActivity panel = openNext(LiveRoomGiftActivity.class);

        fromPeer(ImCallMessageBean.CallType.CALL_HANG_UP, "call_g", ImCallMessageBean.CallType.CALL_VOICE);
        waitFor(panel::isFinishing);
    }
}
