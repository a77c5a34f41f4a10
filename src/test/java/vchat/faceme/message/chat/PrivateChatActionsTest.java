/*
 * Tests what the private chat's buttons start: video and voice calls, the toolbar's add-friend
 * button, a call started when the chat opens, and the live panel that leads into a room. It builds
 * on CallTestCase's me, peer, sent list and sent(type) lookup. openChat opens the chat with peer
 * and returns only after the charge info has loaded, so each tap acts on loaded state. shows
 * checks the fragment manager for an open dialog of a given class.
 */
package vchat.faceme.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;

import vchat.common.call.CallManager;
import vchat.common.call.CallTestCase;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.live.LiveShowManager;
import vchat.common.manager.ConfigManager;
import vchat.common.widget.dialog.AddFriendDialog;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.widget.ConversationToolBar;
import vchat.video.live.VideoLiveShowActivity;
import vchat.video.v2.FaceVideo2Activity;

/** Calls, friend requests and the live preview started from the private chat. */
public class PrivateChatActionsTest extends CallTestCase {

    private PrivateConversationActivity openChat(boolean autoCall) {
        // Mobile data is allowed before the screen opens.
        ConfigManager.getInstance().allowMobileData();
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", peer.ryId)
                .withBoolean("need_auto_callvideo", autoCall).navigation(app);
        PrivateConversationActivity chat = openNext(PrivateConversationActivity.class);
        waitFor(() -> chat.getChargeInfo() != null);
        return chat;
    }

    private static boolean shows(PrivateConversationActivity chat, Class<?> dialog) {
        // True when any attached fragment is an instance of the class, which is how dialog
        // fragments are found.
        return chat.getSupportFragmentManager().getFragments().stream().anyMatch(dialog::isInstance);
    }

    @Test
    public void videoCallToAFriendOpensTheCallScreenAndSendsTheInvite() {
        server.makeFriends(me.userId, peer.userId);
        // Friends with 100 diamonds, so the tap goes straight to a call.
        server.setPaid(me.userId, 100, false);
        click(openChat(false).findViewById(R.id.bt_video_call));
        openNext(FaceVideo2Activity.class);
        // The outgoing video invite carries me as its user.
        assertEquals(me.userId, sent(ImCallMessageBean.CallType.CALL_VIDEO).user.getUserId());
    }

    @Test
    public void voiceCallToAStrangerAsksToBefriendThemInstead() {
        PrivateConversationActivity chat = openChat(false);
        click(chat.findViewById(R.id.bt_voice_call));
        waitFor(() -> shows(chat, AddFriendDialog.class));
        // No call operator exists and nothing was sent: the friend dialog replaced the call.
        assertNull(CallManager.getInstance().getCallOperator());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void addFriendFromTheToolbarBefriendsAndHidesTheButton() {
        PrivateConversationActivity chat = openChat(false);
        // The toolbar's second right image is the add-friend button.
        View add = ((ConversationToolBar) chat.findViewById(R.id.conversation_toolbar)).getRightImage2();
        assertEquals(View.VISIBLE, add.getVisibility());
        click(add);
        waitFor(() -> add.getVisibility() == View.GONE);
    }

    @Test
    public void aChatOpenedForAVideoCallStartsItOnceTheChargeInfoSaysVip() {
        // A VIP with 0 diamonds still has the call started when the chat opens.
        server.setPaid(me.userId, 0, true);
        openChat(true);
        openNext(FaceVideo2Activity.class);
        sent(ImCallMessageBean.CallType.CALL_VIDEO);
    }

    @Test
    public void aLiveContactsPanelEntersTheRoomOnceDiamondsSuffice() {
        server.setLive(peer.userId, true);
        server.setPaid(me.userId, 10, false);
        PrivateConversationActivity chat = openChat(false);
        View panel = chat.findViewById(R.id.live_view);
        // The panel appears only after the peer's live state has loaded.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        click(panel.findViewById(R.id.live_video_view));
        // With 10 diamonds, the tap brings the recharge dialog instead of the room.
        waitFor(() -> shows(chat, RechargeDiamondsDialog.class));

        // With 100 diamonds, the same tap enters the room.
        server.setPaid(me.userId, 100, false);
        click(panel.findViewById(R.id.live_video_view));
        VideoLiveShowActivity room = openNext(VideoLiveShowActivity.class);
        assertTrue(LiveShowManager.getInstance().isInLive());
        room.findViewById(vchat.video.R.id.title_close).performClick();
        // Closing the room's title bar ends the live state.
        waitFor(() -> !LiveShowManager.getInstance().isInLive());
    }
}
