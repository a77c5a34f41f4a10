/*
 * Walks a member through the group screens. These are the detail screen, opened from the chat's
 * title bar or by numeric group id, muting and renaming as owner, a non-owner's read-only view and
 * full member list, leaving, and a group removed under the open screen. They also cover sharing
 * the group's card with a friend and picking interests to reach recommended groups and join one.
 * setUp logs me in, adds a second user on the server and creates a group with me listed first; the
 * rename test treats that first user as the owner. Changes are confirmed through the group
 * provider or the server's member list.
 */
package vchat.faceme.message.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.entity.response.TagLabel;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.contacts.search.transmit.SearchTransmitActivity;
import vchat.faceme.AppTestCase;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.ChangeGroupNameActivity;
import vchat.faceme.message.view.activity.GroupConversationActivity;
import vchat.faceme.message.view.activity.GroupDetailActivity;
import vchat.faceme.message.view.activity.GroupMemberListActivity;
import vchat.faceme.message.view.activity.GroupRecommendActivity;
import vchat.faceme.message.view.activity.InterestActivity;
import vchat.faceme.message.widget.ConversationToolBar;

/** The group screens as a member reaches them: detail, members, interests and recommendations. */
public class GroupScreensTest extends AppTestCase {
    private UserInfo me;
    /**
     * A server-side user id, so it is a number, unlike the ry strings.
     */
    private long friend;
    /**
     * The group's IM id, used by the chat route and server calls.
     */
    private String ry;
    /**
     * The numeric group id that the detail route takes.
     */
    private long id;
    private final IGroupChatProvider groups = ProviderFactory.getInstance().getGroupChatProvider();

    @Before
    public void setUp() {
        me = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", "2025550161").build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(me);
        friend = server.addUser("Bo", 1, "01/01/1992", 3);
        ry = server.createGroup("Hikers", me.userId, friend);
        // The IM id is "group" followed by the number, so "group42" gives 42.
        id = Long.parseLong(ry.substring("group".length()));
    }

    private GroupDetailActivity detail() {
        ARouter.getInstance().build("/message/group_detail").withLong("group_chat_groupid", id).navigation(app);
        GroupDetailActivity a = openNext(GroupDetailActivity.class);
        // The name only shows once the group info has loaded, so detail() returns a screen with
        // data.
        waitFor(() -> "Hikers".contentEquals(((TextView) a.findViewById(R.id.name)).getText()));
        return a;
    }

    private static int cells(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void theGroupChatsTitleBarOpensTheGroupsDetail() {
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", ry).navigation(app);
        GroupConversationActivity chat = openNext(GroupConversationActivity.class);
        ((ConversationToolBar) chat.findViewById(R.id.conversation_toolbar)).getRightImage1().performClick();
        GroupDetailActivity a = openNext(GroupDetailActivity.class);
        waitFor(() -> "Hikers".contentEquals(((TextView) a.findViewById(R.id.name)).getText()));
    }

    @Test
    public void ownerSeesTheGroupMutesItAndRenamesIt() {
        GroupDetailActivity a = detail();
        // The title shows the member count, two here.
        assertEquals("(2)", a.getTitleView().getLeftSecondTitle().getText().toString());
        assertEquals(4, cells(a)); // two members, the add and the remove cells
        ((SwitchCompat) a.findViewById(R.id.mute_image)).setChecked(true);
        // The switch change is confirmed by loading the group from the provider.
        waitFor(() -> groups.loadGroupInfo(id).isMute());

        a.findViewById(R.id.ll_name).performClick();
        // The rename screen is started for a result, so its intent is taken from the shadow and
        // built by hand.
        Intent rename = shadowOf(a).getNextStartedActivityForResult().intent;
        ChangeGroupNameActivity c = Robolectric.buildActivity(ChangeGroupNameActivity.class, rename).setup().get();
        assertEquals("Hikers", ((EditText) c.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) c.findViewById(R.id.edit_name)).setText("Hill walkers");
        c.findViewById(R.id.save).performClick();
        // The rename screen's result is passed back to the detail by hand, and the detail then
        // saves the name.
        shadowOf(a).receiveResult(rename, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        waitFor(() -> "Hill walkers".equals(groups.loadGroupInfo(id).getName()));
    }

    @Test
    public void memberCannotRenameAndSeesAllMembersBehindMore() {
        UserInfo other = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", "2025550162").build(UserInfo.class).execute();
        // A second group listing other first, so me is a plain member; ry and id are replaced
        // before detail() reads them.
        ry = server.createGroup("Hikers", other.userId, me.userId, friend);
        id = Long.parseLong(ry.substring("group".length()));
        GroupDetailActivity a = detail();
        assertFalse(a.findViewById(R.id.ll_name).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.iv_edit_name).getVisibility());
        a.findViewById(R.id.more).performClick();
        GroupMemberListActivity list = openNext(GroupMemberListActivity.class);
        waitFor(() -> cells(list) == 4); // three members and the add cell
        assertEquals("(3)", list.getTitleView().getLeftSecondTitle().getText().toString());
    }

    @Test
    public void leavingClosesTheScreen() {
        GroupDetailActivity a = detail();
        a.findViewById(R.id.delete_remove).performClick();
        // The leave button in the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.leave).performClick();
        waitFor(a::isFinishing);
        // The server no longer lists me in the group.
        assertFalse(server.groupMembers(ry).contains(me.userId));
    }

    @Test
    public void aClosedGroupClosesTheScreen() {
        GroupDetailActivity a = detail();
        server.removeFromGroup(ry, null);
        // The event makes the screen recheck the group, and it closes.
        EventBus.getDefault().post(new UserInfoChangeEvent());
        waitFor(a::isFinishing);
    }

    @Test
    public void sharingTheGroupSendsItsCardToAFriend() {
        server.makeFriends(me.userId, friend);
        // Friends are synced and the IM client connected, so the share screen can list Bo and
        // send.
        ProviderFactory.getInstance().getRelationProvider().syncFriends();
        RongyunUtily.getInstance().connect(me);
        waitFor(() -> RongyunUtily.isConnected
                && !ProviderFactory.getInstance().getRelationProvider().getFriends().isEmpty());
        GroupDetailActivity a = detail();
        a.getTitleView().getRightImage1().performClick();
        SearchTransmitActivity send = openNext(SearchTransmitActivity.class);
        // ForwardTest's helpers pick Bo in the share screen.
        vchat.contacts.transmit.ForwardTest.tap(send, "Bo");
        waitFor(() -> vchat.contacts.transmit.ForwardTest.selectedCount(send) == 1);
        send.findViewById(vchat.contacts.R.id.send_container).performClick();
        waitFor(send::isFinishing);
        // The share created a conversation, read here as the first in the list.
        DisplayConversation c = RongyunUtily.getInstance().getConversationList().get(0);
        // The friend's IM id is "ry" followed by the user id.
        assertEquals("ry" + friend, c.getTargetId());
        // The message is a card carrying this group's IM id.
        assertEquals(ry, ((ImCardInfoBean) c.getMessage().getContent()).getTargetId());
    }

    @Test
    public void interestsLeadToGroupsToJoin() {
        ArrayList<TagLabel> labels = new ArrayList<>();
        String[] names = {"Music", "Travel", "Movies", "Football"};
        for (int i = 0; i < names.length; i++) {
            // Label ids run from 1 to 4.
            labels.add(new TagLabel(i + 1, names[i]));
        }
        InterestActivity pick = Robolectric.buildActivity(InterestActivity.class,
                InterestActivity.createIntent(app, labels)).setup().get();
        ViewGroup chips = pick.findViewById(R.id.flow_layout);
        for (int i = 0; i < 4; i++) {
            chips.getChildAt(i).performClick();
        }
        // Three chips at most can be selected, so the fourth tap does nothing.
        assertFalse(chips.getChildAt(3).isSelected()); // three at most
        // Deselecting Music leaves Travel and Movies.
        chips.getChildAt(0).performClick();
        pick.findViewById(R.id.done).performClick();
        assertTrue(pick.isFinishing());
        GroupRecommendActivity a = openNext(GroupRecommendActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        RecommendGroup first = ((vchat.faceme.message.view.adapter.RecommendGroupAdapter) rv.getAdapter()).getData().get(0);
        // The server ranks a Travel group first for this pick.
        assertEquals("Travel friends", first.getGroupInfo().getName());
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        // The view holder exists only after the layout above.
        TextView join = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.join);
        join.performClick();
        // Joining updates the same item object the adapter holds.
        waitFor(() -> first.getIsIn() == 1);
        assertTrue(server.groupMembers(first.getGroupInfo().getRongyunGroupId()).contains(me.userId));
    }
}
