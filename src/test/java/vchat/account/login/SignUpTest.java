/*
 * Walks the sign-up flow from the splash screen to the main screen, then checks each step's guards
 * on their own. In the first test each screen is started by the one before it, and openNext picks
 * it up: the phone number comes from telephony, then gender, camera check, birthday and country.
 * The other tests log in directly and open a single step with an Information in its "information"
 * extra, so a step can be checked without the steps before it. click and writePicture are shared
 * with ProfileEditTest.
 */
package vchat.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import vchat.account.R;
import vchat.account.login.bean.Information;
import vchat.account.login.view.CountryRegisterActivity;
import vchat.account.login.view.LoginMobileActivity;
import vchat.account.login.view.SelectBirthdayActivity;
import vchat.account.login.view.SelectGenderActivity;
import vchat.account.login.view.VerifyGenderActivity;
import vchat.common.camera.CameraActivity;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.util.SavePathUtils;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.faceme.SplashActivity;

/**
 * Native graphics let writePicture produce a JPEG that the app can decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends AppTestCase {
    /**
     * The number the telephony shadow reports and the number login() signs in with.
     */
    private static final String MOBILE = "2025550123";

    @Test
    public void firstLoginSignsUpAndOpensMain() throws IOException {
        // Phone state lets the login screen read the number; camera and storage cover taking the
        // verification photo.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The login button is only enabled once the screen has read this number, which the wait
        // below relies on.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+1" + MOBILE);
        // Only the splash screen is built by hand; every later screen in this test is one that the
        // app itself started.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginMobileActivity login = openNext(LoginMobileActivity.class);
        TextView loginButton = login.findViewById(R.id.next_button);
        waitFor(loginButton::isEnabled);
        loginButton.performClick();

        SelectGenderActivity gender = openNext(SelectGenderActivity.class);
        click(gender.findViewById(R.id.face_female));
        click(gender.findViewById(R.id.next));
        VerifyGenderActivity verify = openNext(VerifyGenderActivity.class);
        verify.findViewById(R.id.iv_camera).performClick();
        // The camera request is kept so its result can be returned to the verify screen after the
        // photo is taken.
        ShadowActivity.IntentForResult cameraRequest = shadowOf(verify).getNextStartedActivityForResult();
        CameraActivity camera = openNext(CameraActivity.class);
        shadowOf(verify).receiveResult(cameraRequest.intent, Activity.RESULT_OK, takePhoto(camera));

        SelectBirthdayActivity birthday = openNext(SelectBirthdayActivity.class);
        // The verify screen finishes itself once it has handed on to the birthday step.
        assertTrue(verify.isFinishing());
        click(birthday.findViewById(R.id.next)); // the picker starts 16 years back
        CountryRegisterActivity country = openNext(CountryRegisterActivity.class);
        RecyclerView list = country.findViewById(R.id.recycler_view);
        // The country list loads asynchronously and needs at least four rows before row 3 can be
        // clicked.
        waitFor(() -> list.getChildCount() > 3);
        list.getChildAt(3).performClick(); // Thailand, nation 4
        country.findViewById(R.id.tv_next).performClick();

        openNext(MainActivity.class);
        // Reaching the main screen finishes every earlier sign-up screen.
        assertTrue(country.isFinishing() && gender.isFinishing() && birthday.isFinishing());
        UserInfo user = UserManager.getInstance().getUserInfo();
        // Sex 2 is the female face clicked earlier.
        assertEquals(2, user.sex);
        assertEquals(4, user.nation);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -16);
        // The stored birthday is the picker's default, day and month zero-padded, day first.
        assertEquals(String.format(Locale.US, "%02d/%02d/%d", born.get(Calendar.DAY_OF_MONTH),
                born.get(Calendar.MONTH) + 1, born.get(Calendar.YEAR)), user.birthday);
    }

    /** Answers the camera app's capture with a picture and hands back the camera screen's result. */
    private Intent takePhoto(CameraActivity camera) throws IOException {
        // The camera screen starts the system capture itself; this checks the capture action and
        // the facing value 1, which is the front camera's constant.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written under the image directory with the file name from the requested
        // output URI.
        writePicture(new File(SavePathUtils.getImageDir(), output.getLastPathSegment()));
        // No data intent is returned, because capture apps put the image at the output location
        // instead.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getResultIntent();
    }

    /** ButterKnife ignores a click until the main looper ran after the one before. */
    static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    /**
     * Writes a 40 by 30 JPEG at quality 90, creating missing parent folders and replacing any file
     * already there. It returns the same file so callers can use it inline.
     */
    static File writePicture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Only logs in, without the sign-up fields, so each step can be opened on its own afterwards.
     */
    private void login() {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", MOBILE).build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
    }

    /**
     * Builds the step with the Information that the step before it would have passed in the
     * "information" extra.
     */
    private <T extends Activity> T open(Class<T> type, Information information) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("information", information)).setup().get();
    }

    @Test
    public void genderMustBeChosenAndOnlyAWomanIsVerified() {
        login();
        SelectGenderActivity gender = open(SelectGenderActivity.class, new Information());
        View next = gender.findViewById(R.id.next);
        // Next stays disabled until a gender is chosen.
        assertFalse(next.isEnabled());
        click(gender.findViewById(R.id.face_female));
        click(next);
        Intent verify = nextStarted();
        assertEquals(VerifyGenderActivity.class.getName(), verify.getComponent().getClassName());

        // a failed check comes back as RESULT_OK: the choice is cleared and has to be made again
        shadowOf(gender).receiveResult(verify, Activity.RESULT_OK, null);
        assertFalse(next.isEnabled());
        // A man skips the photo check, so next goes straight to the birthday step.
        click(gender.findViewById(R.id.face_male));
        click(next);
        assertEquals(SelectBirthdayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void photoThatIsNoPictureIsRefusedAndTheCameraShowsAgain() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        Information information = new Information();
        // Gender 2 is a woman, which is the case where the photo check applies.
        information.gender = 2;
        VerifyGenderActivity verify = open(VerifyGenderActivity.class, information);
        // A text file with a picture's name, used to make decoding fail.
        File text = new File(SavePathUtils.getImageDir(), "note.jpg");
        text.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        verify.findViewById(R.id.iv_camera).performClick();
        shadowOf(verify).receiveResult(shadowOf(verify).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", text.getPath()));
        // The camera button is hidden while the file is being checked.
        assertEquals(View.GONE, verify.findViewById(R.id.iv_camera).getVisibility());

        // After the refusal, the button comes back, the animation view is hidden and the camera is
        // started again, exactly once.
        waitFor(() -> "Only pictures can be uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.iv_camera).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.svga_view).getVisibility());
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void storedBirthdayIsReadDayFirstAndUnderSixteenIsRefused() {
        login();
        UserInfo user = UserManager.getInstance().getUserInfo();
        // "25/03/2000" only parses day first, since no month 25 exists, and it is passed on
        // unchanged.
        user.birthday = "25/03/2000";
        click(open(SelectBirthdayActivity.class, new Information()).findViewById(R.id.next));
        // A one-element array lets the lambda store the intent it found; a plain local variable
        // could not be assigned from inside the lambda.
        Intent[] country = new Intent[1];
        waitFor(() -> (country[0] = nextStarted()) != null);
        assertEquals("25/03/2000", ((Information) country[0].getSerializableExtra("information")).birthday);

        // Someone born ten years ago is refused with a toast, and no next screen starts.
        user.birthday = "01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - 10);
        click(open(SelectBirthdayActivity.class, new Information()).findViewById(R.id.next));
        assertEquals(app.getString(R.string.only_over_16_years_old_can_use_this_app), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Two days short of sixteen is refused too, so the age check counts days as well as years.
        Calendar almostSixteen = Calendar.getInstance();
        almostSixteen.add(Calendar.YEAR, -16);
        almostSixteen.add(Calendar.DAY_OF_MONTH, 2);
        user.birthday = String.format(Locale.US, "%02d/%02d/%d", almostSixteen.get(Calendar.DAY_OF_MONTH),
                almostSixteen.get(Calendar.MONTH) + 1, almostSixteen.get(Calendar.YEAR));
        click(open(SelectBirthdayActivity.class, new Information()).findViewById(R.id.next));
        assertNull("two days short of sixteen", nextStarted());
    }

    @Test
    public void serverRefusesSkippedSteps() {
        login();
        CountryRegisterActivity country = open(CountryRegisterActivity.class, new Information());
        RecyclerView list = country.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        TextView next = country.findViewById(R.id.tv_next);
        // Next stays disabled until a country is picked.
        assertFalse(next.isEnabled());
        // Back is swallowed on this step, so the screen stays open.
        country.onBackPressed();
        assertFalse(country.isFinishing());
        list.getChildAt(0).performClick();
        // With an empty Information the server refuses, asking for the gender first.
        next.performClick();
        waitFor(() -> "Please choose your gender".equals(ShadowToast.getTextOfLatestToast()));

        // Gender and birthday are set but there is no verified photo.
        Information unverified = new Information();
        unverified.gender = 2;
        unverified.birthday = "05/03/2000";
        country = open(CountryRegisterActivity.class, unverified);
        RecyclerView list2 = country.findViewById(R.id.recycler_view);
        waitFor(() -> list2.getChildCount() > 0);
        list2.getChildAt(0).performClick();
        country.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "Please verify your gender first".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(country.isFinishing());
        // After the refusal the stored user is still unchanged, with sex 0.
        assertEquals(0, UserManager.getInstance().getUserInfo().sex);
    }
}
