/*
 * Checks the live-room rules on the test server through LiveShowManager and the REST API, with no
 * screens involved. Entry is refused until the user is paid. A room then takes one guest at a
 * time, and that guest is charged on entry and again on each LiveCharge call. A host who is not
 * live refuses entry and takes nothing. Each test picks its current user with login, which the
 * later calls follow, and reads its room from firstRoom.
 */
package vchat.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kevin.core.http.net.RestClient;

import org.junit.Before;
import org.junit.Test;

import vchat.common.entity.response.UserInfo;
import vchat.common.live.LiveShowManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.LocaleException;
import vchat.faceme.AppTestCase;

public class LiveRulesTest extends AppTestCase {
    private final LiveShowManager live = LiveShowManager.getInstance();

    @Before
    public void leaveRoom() {
        try {
            // Runs before every test, so each test starts outside any room whatever the previous
            // one did.
            live.leaveLiveRoom();
        } catch (RuntimeException e) {
            // a room a former test left, on a server that is gone
        }
    }

    /**
     * QuickLogin with country code 91 and nation 1 signs the mobile in, and saveUserInfo makes
     * that user current. The test switches users by calling this again, as it does before
     * LiveCharge.
     */
    private UserInfo login(String mobile) {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "91").params("mobile", mobile).params("nation", 1)
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        return user;
    }

    /**
     * Takes element 0 of the "list" array on page 1. Gson's JsonArray.get throws
     * IndexOutOfBoundsException if the server lists no room.
     */
    private JsonObject firstRoom() {
        String body = RestClient.builder().url("/xchat/live/liveApi/GetLiveRooms").params("page", 1)
                .build(String.class).execute();
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /**
     * Passes only when enterLiveRoom throws a LocaleException carrying this code. If entry
     * succeeds, fail() throws an AssertionError, which the catch does not take.
     */
    private void expectCode(int code, long roomId) {
        try {
            live.enterLiveRoom(roomId);
            fail("entered");
        } catch (LocaleException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void aRoomTakesOneGuestWhoPaysEachMinute() {
        UserInfo first = login("9876511010");
        long room = firstRoom().get("room_id").getAsLong();
        // Before setPaid, this user is expected to be turned away with code 6024.
        expectCode(6024, room);
        server.setPaid(first.userId, 100, false);
        live.enterLiveRoom(room);
        assertTrue(live.isInLive());
        // The balance falls from 100 to 70, so entering cost 30.
        assertEquals(70, live.getPayInfo());
        assertTrue(firstRoom().get("is_busy").getAsBoolean());

        UserInfo second = login("9876511011");
        server.setPaid(second.userId, 100, false);
        // With the first guest still inside, the second paid user gets ROOM_TAKEN.
        expectCode(LiveShowManager.ROOM_TAKEN, room);

        // Logs the first guest back in, so that LiveCharge bills that guest rather than the second
        // user.
        login("9876511010");
        RestClient.builder().url("/xchat/live/liveApi/LiveCharge").params("room_id", room).build(String.class).execute();
        // A second 30 is taken: 70 − 30 = 40. The two coin records are the entry and this charge.
        assertEquals(40, server.diamonds(first.userId));
        assertEquals(2, server.coinRecords(room, false).size());
        live.leaveLiveRoom();
        assertFalse(live.isInLive());
        // Leaving the room frees it, and the list shows it as no longer busy.
        assertFalse(firstRoom().get("is_busy").getAsBoolean());
    }

    @Test
    public void aHostWhoIsNotLiveCannotBeEntered() {
        UserInfo user = login("9876511012");
        server.setPaid(user.userId, 100, false);
        long room = firstRoom().get("room_id").getAsLong();
        // Takes the first room off air while it stays in the list.
        server.setLive(room, false);
        expectCode(LiveShowManager.NOT_LIVE, room);
        // Entry with the user's own id as the room id is refused the same way.
        expectCode(LiveShowManager.NOT_LIVE, user.userId);
        // The two refused attempts leave the 100 diamonds untouched.
        assertEquals(100, server.diamonds(user.userId));
    }
}
