/*
 * Drives the contact detail screen end to end against the test server. Each test opens the screen
 * through the router with a user id, waits for the data loaded in the background to appear, then
 * clicks through its buttons and menus and checks the views or the server state. Gift sending
 * passes through the gift panel activity, whose result code and the owner's diamond balance
 * confirm the purchase.
 */
package vchat.contacts.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.FaceToolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.widget.ContactTitleBar;
import vchat.contacts.R;
import vchat.contacts.detail.ContactDetailActivity;
import vchat.contacts.detail.HeaderPreviewActivity;
import vchat.faceme.message.view.activity.GiftActivity;

public class ContactDetailTest extends ProfileTestCase {

    private ContactDetailActivity open(long userId) {
        // The route carries the id as the user_id extra; openNext returns the activity this
        // navigation started.
        ARouter.getInstance().build("/contacts/detail").withLong("user_id", userId).navigation(app);
        return openNext(ContactDetailActivity.class);
    }

    private static boolean shown(ContactDetailActivity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void profileShowsTheUserTheirGiftsVoiceAndLiveRoom() {
        // Seeds bob's profile with gifts, a voice tag and a live room so every optional section
        // has data to show.
        server.giveGift(bob.userId, 7, "Rose", server.baseUrl() + "/gift/7.png", 3);
        server.setTagVoice(bob.userId, 2, "Music", server.baseUrl() + "/voice/2.mp3", 9);
        server.setLive(bob.userId, true);
        ContactDetailActivity screen = open(bob.userId);
        ViewGroup gifts = screen.findViewById(R.id.receive_gifts_layout);
        // The screen fills in the background, so the test waits until the live view shows and the
        // gift row holds one gift.
        waitFor(() -> shown(screen, R.id.live_view) && ((ViewGroup) gifts.getChildAt(1)).getChildCount() == 1);
        assertEquals(bob.nickname, ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // The country name comes from the login's country code 1.
        assertEquals("United States", ((TextView) screen.findViewById(R.id.country_name)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.chat_tag_layout)).getText().toString().startsWith("Music"));
        assertTrue(shown(screen, R.id.voice_btn));
        // Tapping the avatar must start the header preview.
        screen.findViewById(R.id.head).performClick();
        openNext(HeaderPreviewActivity.class);
    }

    @Test
    public void giftButtonOpensTheGiftPanelAndSendsAGift() {
        // The owner starts with 100 diamonds.
        server.setPaid(me.userId, 100, false);
        ContactDetailActivity screen = open(bob.userId);
        waitFor(() -> shown(screen, R.id.voice_btn));
        screen.findViewById(R.id.gift).performClick();
        GiftActivity panel = openNext(GiftActivity.class);
        RecyclerView[] gifts = new RecyclerView[1];
        waitFor(() -> (gifts[0] = panel.findViewById(R.id.gift_list)) != null && gifts[0].getAdapter().getItemCount() > 0);
        // Robolectric gives no real layout pass, so the list is measured and laid out by hand to
        // create its rows.
        gifts[0].measure(0, 0);
        gifts[0].layout(0, 0, 720, 400);
        gifts[0].getChildAt(0).performClick(); // a rose, 10 diamonds
        waitFor(panel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        // The rose costs 10 of the owner's 100 diamonds, leaving 90.
        assertEquals(90, server.diamonds(me.userId));
    }

    @Test
    public void addFriendBlockUnblockAndLoadError() {
        ContactDetailActivity screen = open(bob.userId);
        FaceToolbar bar = ((ContactTitleBar) screen.findViewById(R.id.title_bar)).getToolbar();
        waitFor(() -> shown(screen, R.id.voice_btn));
        // The second toolbar icon sends the friend request and is hidden once it succeeds.
        bar.getRightImage2().performClick();
        waitFor(() -> bar.getRightImage2().getVisibility() == View.GONE);

        bar.getRightImage1().performClick();
        // The first menu row blocks only after the confirm dialog's OK; when already blocked the
        // same row unblocks with no dialog.
        menuRow(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shown(screen, R.id.block_image));
        bar.getRightImage1().performClick();
        menuRow(0).performClick();
        waitFor(() -> !shown(screen, R.id.block_image));

        // An id the server does not know shows the error view and hides the profile group and
        // voice button.
        ContactDetailActivity missing = open(999_999);
        waitFor(() -> shown(missing, R.id.error_view));
        assertTrue(!shown(missing, R.id.group) && !shown(missing, R.id.voice_btn));
    }

    private View menuRow(int index) {
        // The content view of the latest popup holds one child per menu row.
        PopupWindow menu = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        return ((ViewGroup) menu.getContentView()).getChildAt(index);
    }
}
