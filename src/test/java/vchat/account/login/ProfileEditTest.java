/*
 * Drives the profile editing screens under Robolectric and then checks what the server stored, by
 * reading it back through RestClient. signUp must run first in each test, because the screens read
 * the logged-in user from UserManager. serverUser is read again on each check, since the screens
 * save in the background. type and crop each answer the dialog or crop screen that the click
 * before them opened, so they only work right after that click. The avatar checks compare the
 * cropped file's bytes with the bytes served at the avatar URL the server stored.
 */
package vchat.account.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import vchat.account.R;
import vchat.account.login.view.CountrySelectActivity;
import vchat.account.login.view.InfoEditActivity;
import vchat.account.login.view.MyProfileActivity;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.photoprocess.crop.view.CropImageActivity;
import vchat.common.util.SavePathUtils;
import vchat.faceme.AppTestCase;

/**
 * Native graphics give these tests real bitmaps, so the JPEGs written, cropped and uploaded here
 * hold pixel data that can be decoded and compared byte for byte.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends AppTestCase {

    /** A signed-up man of Thailand (nation 4), logged in, with the config the app loads at its start. */
    private void signUp() {
        // The config is loaded first, as the app does at start, so the screens opened later find
        // it.
        ConfigManager.getInstance().loadConfig();
        // Logging in creates the account; it is stored before SubmitInformation so the second call
        // fills in that same logged-in user.
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", "2025550123").build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        // The birthday is written day first, the same order the later checks read back. Saving the
        // reply replaces the stored user with the filled-in one.
        user = RestClient.builder().url("/xchat/user/userApi/SubmitInformation").params("sex", 1)
                .params("birthday", "05/03/2000").params("nation", 4).build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
    }

    /**
     * Builds a fresh request on every call, so each wait and assert sees the server's current
     * record rather than an earlier copy.
     */
    private static UserInfo serverUser() {
        return RestClient.builder().url("/xchat/user/userApi/GetUserInfo").build(UserInfo.class).execute();
    }

    /**
     * Works on whatever dialog was shown last, so it must follow the click that opened the text
     * dialog, or it types into an older one.
     */
    private static void type(String text, int done) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(done).performClick();
    }

    /** Crops the picture the crop screen was asked for and hands its result back. */
    private static File crop(Activity screen) {
        // Takes the for-result request the screen made, builds the crop screen from that same
        // intent and presses done. It then hands the crop screen's result code and intent back to
        // the screen as if the crop screen had finished.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cropped file's path comes back in the result's "cropimage_savepath" extra.
        return new File(shadowOf(crop).getResultIntent().getStringExtra("cropimage_savepath"));
    }

    /**
     * Reads the whole response body into memory; the stream is closed even if the read throws.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void infoEditSavesEachFieldOnTheServer() throws IOException {
        signUp();
        // Storage permissions are granted up front so picking from the album and writing the
        // cropped file do not stop at a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is opened by its route path rather than its class, and openNext then picks up
        // the activity that the route started.
        ARouter.getInstance().build("/account/login/info_edit").navigation();
        InfoEditActivity edit = openNext(InfoEditActivity.class);

        // The avatar click shows a chooser dialog; tv_album takes the album path, and the intent
        // with the "image_path" extra stands in for the album's answer.
        edit.findViewById(R.id.face_image_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        File picked = SignUpTest.writePicture(new File(SavePathUtils.getImageDir(), "picked.jpg"));
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", picked.getPath()));
        // crop also returns the result to the edit screen, which starts the upload.
        File cropped = crop(edit);
        // The upload runs in the background, so this waits until the stored avatar URL points
        // under /upload/ on the server.
        waitFor(() -> serverUser().avatar.startsWith(server.baseUrl() + "/upload/"));
        // The served bytes must equal the cropped file exactly, which shows nothing re-encodes the
        // picture between crop and upload.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(serverUser().avatar));

        edit.findViewById(R.id.name).performClick();
        // The name is typed with spaces around it and is stored as "Anna", so the spaces are
        // trimmed before saving.
        type("  Anna  ", R.id.done);
        edit.findViewById(R.id.signature).performClick();
        type("Hello there", R.id.done);
        edit.findViewById(R.id.birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is December and the server stores
        // "31/12/1999".
        date.updateDate(1999, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.interests).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ViewGroup flow = tags.findViewById(R.id.flow_layout);
        // Tags at index 0 and 2 are picked; the label and the saved ids show that index 0 maps to
        // id 1 and index 2 maps to id 3 here.
        flow.getChildAt(0).performClick();
        flow.getChildAt(2).performClick();
        tags.findViewById(R.id.done).performClick();
        assertEquals("Music/Travel", ((TextView) edit.findViewById(R.id.interests)).getText().toString());

        // Each field is saved by its own request, so the wait covers the last two, birthday and
        // interests, before the record is read once for the checks.
        waitFor(() -> "31/12/1999".equals(serverUser().birthday) && serverUser().userInterests.length == 2);
        UserInfo saved = serverUser();
        assertEquals("Anna", saved.nickname);
        assertEquals("Hello there", saved.profile);
        assertArrayEquals(new Integer[]{1, 3}, saved.userInterests);

        UserManager.getInstance().saveUserInfo(saved); // as the next start reads it
        // A new screen is built from the stored user, so these checks prove the saved values are
        // read back into the views rather than only kept in the first screen.
        InfoEditActivity again = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        assertEquals("Anna", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertEquals("Hello there", ((TextView) again.findViewById(R.id.signature)).getText().toString());
        assertEquals("31/12/1999", ((TextView) again.findViewById(R.id.birthday)).getText().toString());
        assertEquals("Music/Travel", ((TextView) again.findViewById(R.id.interests)).getText().toString());
    }

    @Test
    public void atMostThreeInterestsAndBlankNameKeepsTheOld() {
        signUp();
        InfoEditActivity edit = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        edit.findViewById(R.id.interests).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ViewGroup flow = tags.findViewById(R.id.flow_layout);
        View done = tags.findViewById(R.id.done);
        // Done starts disabled and needs at least one picked tag before it is enabled.
        assertEquals("Choose up to 3 tags", ((TextView) tags.findViewById(R.id.content)).getText().toString());
        assertFalse(done.isEnabled());
        // Four tags are clicked; the fourth click is ignored because three are already selected.
        for (int i = 0; i < 4; i++) {
            flow.getChildAt(i).performClick();
        }
        assertFalse(flow.getChildAt(3).isSelected());
        assertTrue(done.isEnabled());
        // The dialog is dismissed without done, so none of these picks are saved.
        tags.dismiss();

        edit.findViewById(R.id.name).performClick();
        // signUp set no nickname, so the old value is empty; a blank entry keeps it, and both the
        // view and the server still hold "".
        type("   ", R.id.done);
        assertEquals("", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("", serverUser().nickname);
    }

    /**
     * Sends UpdateUserInfo with params given as alternating name and value. It returns 0 when the
     * call succeeds and the RestException's code when the server refuses. The pairs must be
     * complete, since the loop reads params[i + 1].
     */
    private static int refusal(Object... params) {
        try {
            com.kevin.core.http.net.RestClientBuilder call = RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo");
            for (int i = 0; i < params.length; i += 2) {
                call.params((String) params[i], params[i + 1]);
            }
            call.build(UserInfo.class).execute();
            return 0;
        } catch (RestException e) {
            return e.getCode();
        }
    }


    @Test
    public void myProfileShowsTheCountryByIdAndChangesItOnce() throws IOException {
        signUp();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        TextView nation = profile.findViewById(R.id.user_nation);
        // The country name is filled in asynchronously from the stored nation 4, so the test waits
        // for it.
        waitFor(() -> "Thailand".contentEquals(nation.getText()));

        // These profile buttons go through SignUpTest.click, which lets the looper run between
        // clicks.
        SignUpTest.click(profile.findViewById(R.id.btn_user_name));
        type("Ben", R.id.done);
        SignUpTest.click(profile.findViewById(R.id.user_setting_profile_picture_img));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        File picked = SignUpTest.writePicture(new File(SavePathUtils.getImageDir(), "picked.jpg"));
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", picked.getPath()));
        File cropped = crop(profile);
        waitFor(() -> serverUser().avatar.startsWith(server.baseUrl() + "/upload/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), download(serverUser().avatar));

        // The country button opens the country list and passes the dial code of the current nation
        // in the "code" extra.
        SignUpTest.click(profile.findViewById(R.id.btn_country));
        Intent select = nextStarted();
        assertEquals(CountrySelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("+66", select.getStringExtra("code"));
        // The intent stands in for a pick of nation 3, given both as an id and a name.
        shadowOf(profile).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra("nation", 3).putExtra("name", "United States"));
        // The change asks for confirmation first; btn_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After one change the button is hidden and the server sets forbidUpdateNation to 1, so
        // the country can be changed only once.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_country).getVisibility());
        waitFor(() -> serverUser().nation == 3 && serverUser().forbidUpdateNation == 1);
        // The name typed earlier is still stored, so saving the nation and avatar did not
        // overwrite it.
        assertEquals("Ben", serverUser().nickname);
    }
}
