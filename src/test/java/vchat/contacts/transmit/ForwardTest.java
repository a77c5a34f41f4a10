/*
 * Checks the forward screen reached from a web page's SHARE event. Setup logs in, waits for the IM
 * connection, and makes one friend and a group, so the screen has a friend row and a group to
 * search for. Helpers lay out the result list by hand and find, tap or read rows by their name
 * text, and read toasts through their own text view. Tests cover sending to a friend and a group,
 * the recent chats order and deselecting, the limit of five, and a screen opened with nothing to
 * share.
 */
package vchat.contacts.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.ProviderFactory;
import vchat.common.web.WebTestCase;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;
import vchat.contacts.search.transmit.SearchTransmitActivity;

/** Forwarding a page's share to friends and groups, as the page's SHARE event starts it. */
public class ForwardTest extends WebTestCase {
    private long friend;
    private String groupRyId;

    @Before
    public void setUp() {
        login();
        // The IM link must be up before messages can be forwarded and conversations listed.
        waitFor(() -> RongyunUtily.isConnected);
        friend = server.addUser("Anna", 2, "01/01/1995", 3);
        server.makeFriends(user.userId, friend);
        ProviderFactory.getInstance().getRelationProvider().syncFriends();
        // Syncing is asynchronous, so the test waits until the new friend is stored locally.
        waitFor(() -> !ProviderFactory.getInstance().getRelationProvider().getFriends().isEmpty());
        groupRyId = server.createGroup("Hikers", user.userId, friend);
    }

    private SearchTransmitActivity share() {
        WebActivity web = open(page("faq"));
        // The JSON shares a short URL with a description, which the forward screen sends as text.
        send(web, "SHARE", "{\"type\":1,\"fileType\":2,\"shortUrl\":\"http://s/1\",\"url\":\"http://x\",\"imgUrl\":\"\","
                + "\"description\":\"Join me\",\"locFile\":\"\",\"videothumb\":\"\"}");
        return openNext(SearchTransmitActivity.class);
    }

    static RecyclerView rows(SearchTransmitActivity a) {
        return a.findViewById(R.id.rv_search);
    }

    /** Taps the row that shows this text once it is there. */
    public static void tap(SearchTransmitActivity a, String text) {
        RecyclerView rv = rows(a);
        // A one-slot array lets the polling lambda hand the found row back out.
        RecyclerView.ViewHolder[] row = new RecyclerView.ViewHolder[1];
        waitFor(() -> (row[0] = find(rv, text)) != null);
        row[0].itemView.performClick();
    }

    static RecyclerView.ViewHolder find(RecyclerView rv, String text) {
        // Laying out the list creates the rows in Robolectric, so their holders can be found.
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Positions with no holder or no name view are skipped, so section headers never
            // match.
            TextView name = h == null ? null : h.itemView.findViewById(R.id.tv_name);
            if (name != null && text.equals(name.getText().toString())) {
                return h;
            }
        }
        return null;
    }

    static List<String> texts(SearchTransmitActivity a) {
        RecyclerView rv = rows(a);
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(R.id.tv_name);
            // Section headers carry a title view rather than a name view; a position with neither
            // reads as "?".
            t = t != null ? t : h == null ? null : h.itemView.findViewById(R.id.tv_title);
            out.add(t == null ? "?" : t.getText().toString());
        }
        return out;
    }

    /** The text of the last toast (this screen's toasts carry their own text view). */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        View v = t == null ? null : t.getView();
        TextView text = v == null ? null : v.findViewById(android.R.id.message);
        // Reads the toast's own message view, falling back to Robolectric's recorded toast text.
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static void search(SearchTransmitActivity a, String word) {
        ((EditText) a.findViewById(R.id.et_search)).setText(word);
    }

    public static int selectedCount(SearchTransmitActivity a) {
        // Counts the chosen targets in the strip of selected items.
        return ((RecyclerView) a.findViewById(R.id.rv_selected)).getAdapter().getItemCount();
    }

    @Test
    public void sharedTextGoesToTheChosenFriendAndGroupAndTheScreenCloses() {
        SearchTransmitActivity a = share();
        tap(a, "Anna");
        waitFor(() -> selectedCount(a) == 1);
        search(a, "hik");
        tap(a, "Hikers");
        waitFor(() -> selectedCount(a) == 2);
        a.findViewById(R.id.send_container).performClick();
        waitFor(a::isFinishing);
        List<DisplayConversation> list = RongyunUtily.getInstance().getConversationList();
        assertEquals(2, list.size());
        for (DisplayConversation c : list) {
            // Sent text is the description, then a space, a line break and the short URL.
            assertEquals("Join me \r\nhttp://s/1", ((TextMessage) c.getMessage().getContent()).getContent());
        }
    }

    @Test
    public void recentChatsComeFirstAndADeselectedFriendStaysDeselected() {
        SearchTransmitActivity first = share();
        tap(first, "Anna");
        waitFor(() -> selectedCount(first) == 1);
        first.findViewById(R.id.send_container).performClick();
        waitFor(first::isFinishing);
        SearchTransmitActivity a = share();
        // After one send, Anna heads the recent chats section and is listed again under friends.
        List<String> expected = java.util.Arrays.asList("Recent chats", "Anna", "Friends", "Anna");
        try {
            waitFor(() -> texts(a).equals(expected));
        } catch (AssertionError e) {
            // Rethrows with the rows actually shown so a failure reports them.
            throw new AssertionError(texts(a).toString());
        }
        tap(a, "Anna");
        waitFor(() -> selectedCount(a) == 1);
        // A second tap deselects her, and with nothing chosen the selected strip hides.
        tap(a, "Anna");
        waitFor(() -> a.findViewById(R.id.selected_container).getVisibility() != View.VISIBLE);
        search(a, "an");
        // The search leaves one row, and she is still deselected, so the send only warns.
        waitFor(() -> rows(a).getAdapter().getItemCount() == 1);
        a.findViewById(R.id.send_container).performClick();
        waitFor(() -> a.getString(R.string.contacts_select_friend).equals(toast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void noMoreThanFiveAreChosen() {
        for (int i = 0; i < 5; i++) {
            long other = server.addUser("Friend" + i, 1, "01/01/1990", 3);
            server.makeFriends(user.userId, other);
        }
        ProviderFactory.getInstance().getRelationProvider().syncFriends();
        // Five new friends plus Anna make six, one more than may be chosen.
        waitFor(() -> ProviderFactory.getInstance().getRelationProvider().getFriends().size() == 6);
        SearchTransmitActivity a = share();
        for (int i = 0; i < 5; i++) {
            tap(a, "Friend" + i);
            int n = i + 1;
            waitFor(() -> selectedCount(a) == n);
        }
        tap(a, "Anna");
        // The sixth choice is refused with the limit toast, and the count stays at five.
        waitFor(() -> a.getString(R.string.contacts_contact_select_max, "5").equals(toast()));
        assertEquals(5, selectedCount(a));
    }

    @Test
    public void aScreenWithNothingToForwardCloses() {
        // Started with no share data, the screen finishes and shows the system error toast.
        SearchTransmitActivity a = org.robolectric.Robolectric.buildActivity(SearchTransmitActivity.class).setup().get();
        assertTrue(a.isFinishing());
        waitFor(() -> a.getString(R.string.contacts_sys_error).equals(toast()));
    }
}
