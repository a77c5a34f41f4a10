/*
 * Gives the voice room tests two named users and a way to open the room screen, with open()
 * returning only once the seat panel has children.
 */
package vchat.faceme.message.room;

import com.kevin.core.http.net.RestClient;

import org.junit.Before;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.voice.RoomTestCase;

/** The room tests' users with names, and the room screen opened as the app opens it. */
public abstract class VoiceRoomTestCase extends RoomTestCase {

    @Before
    public void names() {
        // Other is renamed before me, so the token set in name is left as me's for the rest of the
        // test.
        name(other, "Olga");
        name(me, "Max");
        UserManager.getInstance().saveUserInfo(me);
    }

    private static void name(UserInfo user, String name) {
        RestClient.setToken(user.token);
        RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo").params("nickname", name).build(UserInfo.class).execute();
        user.nickname = name;
    }

    protected VoiceRoomActivity open() {
        rooms.openRoomMessages(app);
        VoiceRoomActivity screen = openNext(VoiceRoomActivity.class);
        waitFor(() -> screen.seatPanel.getChildCount() > 0);
        return screen;
    }
}
