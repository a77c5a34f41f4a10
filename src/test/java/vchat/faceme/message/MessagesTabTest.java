/*
 * Drives the Messages tab of the main screen against live IM traffic. openTab logs a user in,
 * saves them, waits for the IM connection, opens MainActivity and clicks the tab bar button titled
 * "Messages", then keeps the conversation fragment and its recycler. rows renders every
 * conversation row as "name:content:unread|", and the tests wait on substrings of it as messages
 * are delivered, recalled, marked read or deleted. The fields me, list and tab are set only by
 * openTab, so rows and row need it to have run first.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.faceme.message.view.activity.MessageBoxActivity;
import vchat.faceme.message.view.fragment.ConversationListFragment;

public class MessagesTabTest extends AppTestCase {
    private UserInfo me;
    private RecyclerView list;
    private ConversationListFragment tab;

    /**
     * Logs in without saving the user; openTab saves the one it logs in.
     */
    private static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
    }

    private MainActivity openTab(String mobile) {
        // The test has already logged in the same mobile before makeFriends and relies on getting
        // the same user back here.
        me = login(mobile);
        UserManager.getInstance().saveUserInfo(me);
        waitFor(() -> RongyunUtily.isConnected);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        selectTab(main, "Messages");
        // If no conversation fragment is attached, tab and list stay null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) {
                tab = (ConversationListFragment) f;
                list = f.requireView().findViewById(R.id.list_recycler);
            }
        }
        return main;
    }

    /**
     * Clicks each bar child whose text equals the title, then idles the looper so the tab switch
     * and its fragment are applied.
     */
    private static void selectTab(MainActivity main, String title) {
        RadioGroup bar = main.findViewById(vchat.faceme.R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(title)) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row texts: name, then last message. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.conversation_name);
            if (name != null) {
                TextView content = list.getChildAt(i).findViewById(R.id.conversation_content);
                TextView unread = list.getChildAt(i).findViewById(R.id.conversation_unread);
                // A hidden unread badge counts as 0; for example, a row after one new message
                // renders as "name:hi there:1|".
                out.append(name.getText()).append(':').append(content.getText()).append(':')
                        .append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "0").append('|');
            }
        }
        return out.toString();
    }

    /**
     * Fails with the current rows in the message, so a missing row shows what was listed instead.
     */
    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.conversation_name);
            if (n != null && n.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    @Test
    public void messagesTabListsConversationsLiveAndOpensTheBox() {
        UserInfo friend = login("2025550301");
        UserInfo stranger = login("2025550302");
        UserInfo me0 = login("2025550300");
        server.makeFriends(me0.userId, friend.userId);
        MainActivity main = openTab("2025550300");
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId, TextMessage.obtain("hi there"));
        waitFor(() -> rows().contains(":hi there:1|"));
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId, TextMessage.obtain("again"));
        // A second message from the same friend updates the same row and raises its unread count
        // to 2.
        waitFor(() -> rows().contains(":again:2|"));
        TextView unread = main.findViewById(R.id.msgs_unread_count);
        selectTab(main, "Home");
        // The unread text only updates when the tab is shown again, so the test switches away and
        // back.
        selectTab(main, "Messages"); // the bar counts again when the tab is shown
        waitFor(() -> unread.getText().toString().equals("2 unread"));

        // a stranger's chat goes to the lounge, which opens the message box
        RongIMClient.deliver(stranger.ryId, Conversation.ConversationType.PRIVATE, me.ryId, TextMessage.obtain("who?"));
        // Waits until the stranger's conversation is stored; only then can the refresh build the
        // lounge row.
        waitFor(() -> RongyunUtily.getInstance().getConversationList().size() == 2);
        tab.onRefresh(); // a pull down
        // Chats with users who are not friends are gathered into one Lounge row that counts them,
        // while the friend's row stays unchanged.
        waitFor(() -> rows().contains("Lounge:1 chats from people you have not added:1|"));
        assertTrue(rows().contains(":again:2|"));
        row("Lounge").performClick();
        // openNext fails unless the click started the message box, which lists only the stranger's
        // chat.
        MessageBoxActivity box = openNext(MessageBoxActivity.class);
        RecyclerView boxList = box.findViewById(R.id.list_recycler);
        waitFor(() -> boxList.getChildCount() == 1);
        assertEquals(stranger.nickname, ((TextView) boxList.getChildAt(0).findViewById(R.id.conversation_name)).getText().toString());

        // the row menu: mark read, then delete
        row(friend.nickname).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item ids are string resource ids, so the item is chosen by
        // R.string.msgs_mark_read.
        menu.getMenu().performIdentifierAction(R.string.msgs_mark_read, 0);
        waitFor(() -> rows().contains(":again:0|"));
        row(friend.nickname).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.string.msgs_delete, 0);
        waitFor(() -> !rows().contains(":again:"));
        // Deleting removes the friend's conversation, leaving only the stranger's.
        assertEquals(1, RongyunUtily.getInstance().getConversationList().size());
    }

    @Test
    public void aRecalledLastMessageShowsTheRecallNotice() {
        UserInfo friend = login("2025550303");
        UserInfo me0 = login("2025550300");
        server.makeFriends(me0.userId, friend.userId);
        openTab("2025550300");
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId, TextMessage.obtain("oops"));
        waitFor(() -> rows().contains(":oops:1|"));
        // The recall uses the sent time of the first stored conversation, the friend's only
        // message, so it targets the row's last message.
        RongIMClient.recall(friend.ryId, me.ryId, RongyunUtily.getInstance().getConversationList().get(0).getSentTime());
        waitFor(() -> rows().contains(friend.nickname + ":The other side recalled a message:"));
    }
}
