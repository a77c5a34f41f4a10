package vchat.common.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.VideoConflictManager;

public class CallRulesTest extends CallTestCase {
    private final VideoConflictManager conflicts = VideoConflictManager.getInstance();

    private CallPresenter presenter(Caller view) {
        CallPresenter presenter = new CallPresenter();
        presenter.attachView(view);
        return presenter;
    }

    @Test
    public void aStrangerWithoutVipGetsTheChargeDialogAndTheFlagIsCleared() {
        Caller view = caller();
        presenter(view).callVoice(base(peer, false), null, null);
        assertEquals("[charge CALL_VOICE]", view.shown.toString());
        assertFalse(conflicts.isCalling());
    }

    @Test
    public void aSystemUserIsNeverCalledAndTheFlagIsCleared() {
        UserBase system = base(peer, true);
        system.setUserId(vchat.common.greendao.user.User.HELPER_ID);
        Caller view = caller();
        presenter(view).callVideo(system, null, null);
        assertTrue(view.shown.isEmpty());
        assertFalse(conflicts.isCalling());
        assertNull(CallManager.getInstance().getCallOperator());
    }

    @Test
    public void aSecondCallWhileOneIsSetUpIsIgnored() {
        conflicts.setCalling(true);
        Caller view = caller();
        presenter(view).callVideo(base(peer, false), null, null);
        assertTrue(view.shown.isEmpty());
        assertTrue(conflicts.isCalling());
    }

    @Test
    public void declinedMobileDataDropsTheCall() {
        presenter(caller()).callVideo(base(peer, true), null, null);
        assertTrue(conflicts.isCalling());
        click(ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.tv_cancel));
        assertFalse(conflicts.isCalling());
        assertFalse(ConfigManager.getInstance().isMobileDataAllowed());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void tooFewDiamondsForALiveRoomOpenTheRechargeDialog() {
        server.setPaid(me.userId, 40, false);
        Caller view = caller();
        presenter(view).requestVipBalanceCheck(peer.userId, 100);
        waitFor(() -> !view.shown.isEmpty());
        assertEquals("[recharge 40]", view.shown.toString());
    }

    @Test
    public void anInviteDuringACallIsAnsweredBusy() {
        conflicts.setCalling(true);
        fromPeer(ImCallMessageBean.CallType.CALL_VIDEO, "call_x", ImCallMessageBean.CallType.CALL_VIDEO);
        ImCallMessageBean busy = sent(ImCallMessageBean.CallType.CALL_BUSY);
        assertEquals("call_x", busy.channelId);
        assertNull(CallManager.getInstance().getCallOperator());
    }

    @Test
    public void anUnansweredCallEndsAfterTheRingTime() {
        ConfigManager.getInstance().allowMobileData();
        server.makeFriends(me.userId, peer.userId);
        presenter(caller()).callVoice(base(peer, true), null, null);
        ImCallMessageBean invite = sent(ImCallMessageBean.CallType.CALL_VOICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CallManager.RING_TIMEOUT_MS));
        ImCallMessageBean end = sent(ImCallMessageBean.CallType.CALL_HANG_UP);
        assertEquals(ImCallMessageBean.HangUpType.TIMEOUT, end.hang_up_type);
        assertEquals(invite.channelId, end.channelId);
        assertEquals(0, end.is_bridge);
        assertNull(CallManager.getInstance().getCallOperator());
    }
}
