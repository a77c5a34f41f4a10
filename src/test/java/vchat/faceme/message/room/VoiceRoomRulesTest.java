/*
 * Checks the voice room's seat and membership rules on the screen: locked seats, seats asked for
 * in rooms that need approval, host approval, accepted invitations, and closing the screen when
 * the room ends or the user is removed. Most cases tap a seat or deliver a room notice, then check
 * the server's seat map. A user id of 0 there marks an empty seat. The last case shows that
 * messages delivered while the screen is closed are kept for the next screen that opens.
 */
package vchat.faceme.message.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.common.greendao.im.room.ImRoomOperationBean;
import vchat.common.im.bean.RoomMessage;
import vchat.common.voice.RoomInfo;
import vchat.faceme.message.R;

public class VoiceRoomRulesTest extends VoiceRoomTestCase {

    private RoomInfo enterRoomWithApproval() {
        // Opens the other user's room with its last flag set to true, unlike the false used in the
        // other rooms of these tests; the asked-for seat case relies on this room.
        return rooms.enterRoom(server.openVoiceRoom(other.userId, "Approval", 1, true));
    }

    @Test
    public void aLockedSeatCannotBeTakenByAGuest() {
        RoomInfo room = enterOthersRoom();
        // Seat 5 is closed only on the client's RoomInfo, so the refusal comes from the screen.
        // The tap shows room_seat_closed and the server seat stays 0.
        room.getSeats().get(5).setOpenStatus(0);
        VoiceRoomActivity screen = open();
        screen.seatPanel.getSeatView(5).performClick();
        waitFor(() -> screen.getString(R.string.room_seat_closed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.seatUser(room.getRoomId(), 5));
    }

    @Test
    public void inARoomWithApprovalASeatIsAskedFor() {
        RoomInfo room = enterRoomWithApproval();
        VoiceRoomActivity screen = open();
        // The tap only sends a request: the room_applied toast shows and seat 2 stays empty on the
        // server.
        screen.seatPanel.getSeatView(2).performClick();
        waitFor(() -> screen.getString(R.string.room_applied).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.seatUser(room.getRoomId(), 2));
    }

    @Test
    public void theHostApprovesAUserWhoAskedForASeat() {
        // The other user asks the server for seat 6 first; delivering operation type 1 for seat 6
        // then puts that user's name in the screen's notification.
        RoomInfo room = rooms.createRoom("Mine", 1, 1);
        server.enterVoiceRoom(other.userId, room.getRoomId());
        server.askVoiceSeat(other.userId, room.getRoomId(), 6);
        VoiceRoomActivity screen = open();
        deliver(room, new ImRoomOperationBean(room.getRoomId(), 1, user(other), 6));
        waitFor(() -> screen.roomNotificationView.getText().toString().contains(other.nickname));
        screen.findViewById(R.id.online_numbers_click).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RoomUserListDialog);
        RecyclerView users = ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) users.getAdapter();
        // Without a measure and layout pass the list has no child rows, and findViewByPosition
        // would return null.
        users.measure(0, 0);
        users.layout(0, 0, 1000, 1000);
        View row = users.getLayoutManager().findViewByPosition(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_approve).getVisibility());
        // The approve child click fires through the adapter's listener for row 0, and the wait
        // ends once the server has that user in seat 6.
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, row.findViewById(R.id.user_approve), 0);
        waitFor(() -> server.seatUser(room.getRoomId(), 6) == other.userId);
        // The seat label follows the delivered seat notice, not the server's state, so seat 6
        // shows the name only after it arrives.
        deliver(room, new vchat.common.greendao.im.room.ImRoomNtfBean(room.getRoomId(), 1, 6, user(other), null));
        waitFor(() -> other.nickname.equals(((TextView) screen.seatPanel.getSeatView(6).findViewById(R.id.seat_name)).getText().toString()));
    }

    @Test
    public void anInvitationToASeatIsTaken() {
        RoomInfo room = enterOthersRoom();
        server.inviteToVoiceSeat(room.getRoomId(), me.userId, 4);
        open();
        // Operation type 4 for seat 4 brings up a dialog; its OK button takes the seat, and rooms
        // then reports me as seated.
        deliver(room, new ImRoomOperationBean(room.getRoomId(), 4, user(other), 0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> server.seatUser(room.getRoomId(), 4) == me.userId && rooms.isSelfOnSeat());
    }

    @Test
    public void aRoomClosedElsewhereClosesTheScreenOnTheNextAction() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        server.closeVoiceRoom(room.getRoomId());
        // The room is closed only on the server; the next seat tap finds this out and closes the
        // screen, clearing the room info.
        screen.seatPanel.getSeatView(2).performClick();
        waitFor(() -> screen.isFinishing() && rooms.getRoomInfo() == null);
    }

    @Test
    public void beingRemovedFromTheRoomClosesTheScreen() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity screen = open();
        // Operation type 8 closes the screen and clears the room info with no further user action.
        deliver(room, new ImRoomOperationBean(room.getRoomId(), 8, user(other), 0));
        waitFor(() -> screen.isFinishing() && rooms.getRoomInfo() == null);
    }

    @Test
    public void messagesWhileThePageIsClosedShowWhenItOpensAgain() {
        RoomInfo room = enterOthersRoom();
        VoiceRoomActivity first = open();
        // Back closes the screen but keeps the room joined, so the message delivered next is held
        // for the new screen.
        first.ivBack.performClick();
        TextMessage text = TextMessage.obtain("While away");
        text.setExtra(other.nickname);
        deliver(room, text);
        VoiceRoomActivity again = open();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) again.messageView.getAdapter();
        // Any row holding this text passes, not only the last one.
        waitFor(() -> adapter.getData().stream().anyMatch(m -> ((RoomMessage) m).getMessageContent() instanceof TextMessage
                && "While away".equals(((TextMessage) ((RoomMessage) m).getMessageContent()).getContent())));
    }
}
