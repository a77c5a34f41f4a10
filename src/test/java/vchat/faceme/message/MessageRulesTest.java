/*
 * Checks group rules through the group-chat provider against the test server. Two users log in,
 * only the second is saved as the current user, and the server creates a group owned by the first.
 * The test finds the group's numeric id among the recommendations by its Rongyun id, then joins,
 * checks that renaming is refused while mute is allowed, hands ownership on, renames, and quits.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.faceme.AppTestCase;

public class MessageRulesTest extends AppTestCase {

    /**
     * Logs in without saving the user, so provider calls act as whichever user was saved last.
     */
    private static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
    }

    @Test
    public void groupRulesOwnerRenamesJoinRemovesRecommendationLastOneOutCloses() {
        UserInfo owner = login("2025550401");
        UserInfo me = login("2025550402");
        UserManager.getInstance().saveUserInfo(me);
        String ry = server.createGroup("Chess", owner.userId);
        IGroupChatProvider groups = ProviderFactory.getInstance().getGroupChatProvider();
        // Stays -1 if the new group is not among the recommendations.
        long id = -1;
        for (RecommendGroup g : groups.getRecommendGroups(null, true).groups) {
            if (g.getGroupInfo().getRongyunGroupId().equals(ry)) {
                id = g.getGroupInfo().getGroupId();
            }
        }
        groups.joinGroup(null, id);
        // After joining, the group must no longer be recommended, and it has two members: the
        // owner and this user.
        for (RecommendGroup g : groups.getRecommendGroups(null, true).groups) {
            assertFalse(g.getGroupInfo().getRongyunGroupId().equals(ry));
        }
        assertEquals(2, groups.getGroupMembers(id).size());
        // A member who is not the owner cannot rename; the server answers with code 4002.
        try {
            groups.modifyGroupName(id, "Mine now");
            fail();
        } catch (RestException e) {
            assertEquals(4002, e.getCode());
        }
        groups.setGroupMute(id, true);
        assertTrue(groups.loadGroupInfo(id).isMute());
        server.removeFromGroup(ry, owner.userId); // the owner left: the group is handed on
        // When the owner leaves, the remaining member becomes owner, so the same rename now
        // succeeds.
        assertEquals(me.userId, groups.loadGroupInfo(id).getOwnerId());
        assertEquals("Mine now", groups.modifyGroupName(id, "Mine now").getName());
        // This user is the last member, so after quitting the group is gone and loading it fails
        // with code 4001.
        groups.quitGroup(id);
        try {
            groups.loadGroupInfo(id);
            fail();
        } catch (RestException e) {
            assertEquals(4001, e.getCode());
        }
    }
}
