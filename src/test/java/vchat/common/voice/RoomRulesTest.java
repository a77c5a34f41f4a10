/*
 * Covers voice room rules that the room manager enforces against the test server: how occupied
 * seats are counted, how creating a room affects a room still held on the server, the errors for a
 * closed or missing room, and join and chat notifications. Room events arrive as IM chat room
 * messages through deliver, and the results are read from RoomInfo, the manager and the posted
 * events.
 */
package vchat.common.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kevin.core.http.net.exception.RestException;

import io.rong.message.TextMessage;

import org.junit.Test;

import vchat.common.event.RoomMessageEvent;
import vchat.common.event.RoomSeatUpdateEvent;
import vchat.common.greendao.im.room.ImRoomNtfBean;
import vchat.common.mvp.LocaleException;

public class RoomRulesTest extends RoomTestCase {

    @Test
    public void occupiedSeatCountCountsEveryTakenSeat() {
        RoomInfo room = rooms.createRoom("Count", 1, 0);
        // The creator already holds a seat, and notification action 1 seats the other user in seat
        // 3, which makes 2 occupied seats.
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 1, 3, user(other), null));
        event(RoomSeatUpdateEvent.class);
        assertEquals(2, rooms.getOccupiedSeatCount());
    }

    @Test
    public void createLeavesTheRoomTheServerStillHolds() {
        long old = server.openVoiceRoom(other.userId, "Old", 1, false);
        // The server still holds this user in the other user's room when the new room is created.
        server.enterVoiceRoom(me.userId, old);
        RoomInfo created = rooms.createRoom("A name longer than twenty letters", 1, 0);
        // The name is cut to 20 characters: "A name longer than t". Creating the room also moves
        // this user on the server, out of the old room.
        assertEquals("A name longer than t", created.getRoomName());
        assertEquals(Long.valueOf(created.getRoomId()), server.voiceRoomOf(me.userId));
        assertFalse(server.roomMembers(old).contains(me.userId));
    }

    @Test
    public void aClosedRoomIsClosedHereAndOthersAreRefused() {
        RoomInfo room = enterOthersRoom();
        try {
            // The room belongs to the other user, and closing a seat in it must fail with code
            // 3018.
            rooms.closeSeat(room.getRoomId(), 1);
            fail();
        } catch (RestException e) {
            assertEquals(3018, e.getCode());
        }
        try {
            rooms.enterRoom(424242);
            fail();
        } catch (RestException e) {
            assertEquals(3016, e.getCode());
            // Entering an unknown room id fails with 3016. handleRoomClosedError accepts that
            // error, and the manager then clears its room and in-room state.
            assertTrue(rooms.handleRoomClosedError(new LocaleException(e)));
        }
        waitFor(() -> rooms.getRoomInfo() == null && !rooms.isInRoom());
    }

    @Test
    public void aJoinIsToldOnceAMinuteAndChatWaitsForTheRoomScreen() {
        RoomInfo room = enterOthersRoom();
        deliver(room, TextMessage.obtain("hello"));
        // A notification with action 8 carries online_num, which updates the room to 2 online.
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 8, 0, user(other), "{\"online_num\":2}"));
        event(RoomMessageEvent.class);
        assertEquals(2, room.getOnlineNum());
        // The text message arrived before the room screen was ready, so it was held. Once setReady
        // is true, it is one pending message.
        rooms.setReady(true);
        assertEquals(1, rooms.getPendingMessages().size());
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 8, 0, user(other), null));
        deliver(room, new ImRoomNtfBean(room.getRoomId(), 7, 0, user(other), "{\"announcement\":\"Hi\"}"));
        // The action-2 message comes from the later announcement, so once it appears the repeated
        // action-8 notice before it has been handled too. That repeat must not add a second
        // action-3 message.
        waitFor(() -> events.stream().anyMatch(e -> e instanceof RoomMessageEvent
                && ((RoomMessageEvent) e).getMessage().getNotifyAction() == 2));
        assertEquals(1, events.stream().filter(e -> e instanceof RoomMessageEvent
                && ((RoomMessageEvent) e).getMessage().getNotifyAction() == 3).count());
    }
}
