/*
 * Covers edge cases of the profile screens: a photo replacement whose upload fails, and an empty
 * magic face history. The wall test sets the owner's wall on the server first, then replaces its
 * photo with a file that was never written, and checks that the server still holds the old photo.
 * Both tests open screens through the router and wait for their background loads.
 */
package vchat.contacts.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

import vchat.common.greendao.user.UserBg;
import vchat.common.manager.UserManager;
import vchat.common.widget.dialog.BottomListDialog;
import vchat.contacts.R;
import vchat.contacts.detail.ContactDetailEditActivity;
import vchat.contacts.magicface.history.MagicFaceHistoryActivity;

public class ProfileRulesTest extends ProfileTestCase {

    @Test
    public void aFailedReplaceKeepsTheSavedPhoto() {
        String url = server.baseUrl() + "/upload/old.png";
        // Puts one image on the owner's server wall and saves the returned info locally, so the
        // edit page shows it as a tile.
        UserManager.getInstance().saveUserInfo(RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo")
                .params("background", List.of(Map.of("type", 0, "file", url))).build(vchat.common.entity.response.UserInfo.class).execute());
        ContactDetailEditActivity edit = open("/contacts/detail_edit", ContactDetailEditActivity.class);
        ViewGroup page = edit.findViewById(R.id.page);
        // Child 1 is the tile of the saved photo, shown once the page has loaded.
        waitFor(() -> page.getChildAt(1).getVisibility() == View.VISIBLE);
        page.getChildAt(1).performClick();
        RecyclerView rows = ((BottomListDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The first row of the photo's options dialog starts a replace, which opens the picker.
        rows.getChildAt(0).performClick();
        // This file is never created, so its upload fails.
        pick(edit, new File(app.getCacheDir(), "gone.png"), UserBg.TYPE_IMAGE);
        // Waits for the upload spinner to stop with no new tile at child 2, then checks the server
        // kept the old photo alone.
        waitFor(() -> page.getChildAt(1).findViewById(R.id.progress).getVisibility() == View.GONE
                && page.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(url, savedWall().get(0).getFile());
        assertEquals(1, savedWall().size());
    }

    @Test
    public void anEmptyHistoryOffersToCreateOne() {
        MagicFaceHistoryActivity history = open("/contacts/magic_face/history", MagicFaceHistoryActivity.class);
        waitFor(() -> history.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        history.findViewById(R.id.empty_create_one).performClick();
        // Tapping the empty view's create button closes the history screen.
        assertTrue(history.isFinishing());
    }
}
