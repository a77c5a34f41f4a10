/*
 * Walks the owner's profile screens against the test server: the photo wall editor, the profile
 * header, magic face templates and history, and search by user id. Screens open through the
 * router, and each test waits for the background loads before clicking and checks results on the
 * server or in the views. Lists are measured and laid out by hand so Robolectric binds their rows
 * before taps.
 */
package vchat.contacts.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.innotech.deercommon.ui.FaceToolbar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.ViewGroup;

import com.kevin.core.http.net.RestClient;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBg;
import vchat.common.manager.UserManager;
import vchat.common.widget.dialog.BottomListDialog;
import vchat.contacts.detail.ContactDetailEditActivity;

import vchat.contacts.R;
import vchat.contacts.detail.HeaderPreviewActivity;
import vchat.contacts.magicface.history.MagicFaceHistoryActivity;
import vchat.contacts.magicface.server.MagicFaceServerActivity;
import vchat.contacts.search.net.SearchNetFriendActivity;

public class ProfileTest extends ProfileTestCase {

    @Test
    public void photoWallAddsAnUploadedPictureAndDeletesIt() throws Exception {
        ContactDetailEditActivity edit = open("/contacts/detail_edit", ContactDetailEditActivity.class);
        ViewGroup page = edit.findViewById(R.id.page);
        // Child 0 is the add tile; it becomes visible once the page has loaded.
        waitFor(() -> page.getChildAt(0).getVisibility() == View.VISIBLE);
        page.getChildAt(0).performClick();
        // A 600,000 byte image is handed back from the picker and uploaded to the server's upload
        // path.
        pick(edit, picture("wall.png", 600_000), UserBg.TYPE_IMAGE);
        waitFor(() -> savedWall().size() == 1);
        assertTrue(savedWall().get(0).getFile().startsWith(server.baseUrl() + "/upload/"));
        // Child 1 is the new photo's tile, and its spinner hides once the upload finishes.
        waitFor(() -> page.getChildAt(1).findViewById(R.id.progress).getVisibility() == View.GONE);

        page.getChildAt(1).performClick();
        BottomListDialog options = (BottomListDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = options.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The second row of the photo's options deletes it, which empties the wall and hides the
        // tile.
        rows.getChildAt(1).performClick();
        waitFor(() -> savedWall().isEmpty() && page.getChildAt(1).getVisibility() == View.GONE);
        // With nothing pending, back closes the editor.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void photoWallPageShowsTheOwnersIdAgeAndSignature() {
        // Saving a birthday of 1 January 2000 and a signature gives the page data to show.
        UserInfo info = RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo").params("birthday", "01/01/2000")
                .params("profile", "Hello there").build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(info);
        ContactDetailEditActivity edit = open("/contacts/detail_edit", ContactDetailEditActivity.class);
        TextView id = edit.findViewById(R.id.id_view);
        waitFor(() -> ("ID: " + me.nickId).contentEquals(id.getText()));
        // The birthday falls on 1 January, so the shown age is simply the current year minus 2000.
        assertEquals(String.valueOf(java.time.LocalDate.now().getYear() - 2000),
                ((TextView) edit.findViewById(R.id.sex_text_view)).getText().toString());
        assertEquals("Hello there", ((TextView) edit.findViewById(R.id.signature)).getText().toString());
    }

    @Test
    public void magicFaceTemplatesPageThenHistoryOpensAFace() {
        MagicFaceServerActivity templates = open("/contacts/magic_face/server", MagicFaceServerActivity.class);
        RecyclerView list = templates.findViewById(R.id.recycler_view);
        // The first page gives 11 items; loading more adds ten.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        templates.onLoadMore(templates.findViewById(R.id.refreshLayout));
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // Twelve saved faces, more than the first history page of ten, so load more brings in the
        // last two.
        for (int i = 1; i <= 12; i++) {
            server.addMagicFace(me.userId, "http://127.0.0.1/face" + i + ".png", "http://127.0.0.1/head" + i + ".png");
        }
        ((FaceToolbar) templates.findViewById(R.id.toolbar)).getRightImage1().performClick();
        MagicFaceHistoryActivity history = openNext(MagicFaceHistoryActivity.class);
        RecyclerView faces = history.findViewById(R.id.recycler_view);
        waitFor(() -> faces.getAdapter().getItemCount() == 10);
        history.onLoadMore((SmartRefreshLayout) history.findViewById(R.id.refreshLayout));
        waitFor(() -> faces.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, history.findViewById(R.id.empty_view).getVisibility());

        faces.measure(0, 0);
        faces.layout(0, 0, 1080, 1920);
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        HeaderPreviewActivity preview = openNext(HeaderPreviewActivity.class);
        // The newest face is listed first, so position 0 opens face12.
        assertEquals("http://127.0.0.1/face12.png", preview.getIntent().getStringExtra("url"));
    }

    @Test
    public void findUserByIdOpensTheProfileAndAnUnknownOneSaysSo() {
        SearchNetFriendActivity search = open("/contacts/search/net", SearchNetFriendActivity.class);
        TextView field = search.findViewById(R.id.et_search);
        field.setText("nobody-here");
        // An id that matches no user shows the empty text.
        search.findViewById(R.id.search_result_container).performClick();
        waitFor(() -> search.findViewById(R.id.tv_search_empty).getVisibility() == View.VISIBLE);

        // Spaces around the id are accepted; editing the field hides the empty text again.
        field.setText(" " + bob.nickId + " ");
        assertEquals(View.GONE, search.findViewById(R.id.tv_search_empty).getVisibility());
        search.findViewById(R.id.search_result_container).performClick();
        // Opening the found profile records search, source 1, on the server, which shows bob was
        // found.
        waitFor(() -> Integer.valueOf(1).equals(server.userSource(me.userId, bob.userId)));

        search.findViewById(R.id.share_item).performClick();
        // The share row starts the system chooser.
        assertEquals(android.content.Intent.ACTION_CHOOSER,
                org.robolectric.Shadows.shadowOf(search).getNextStartedActivity().getAction());
    }
}
