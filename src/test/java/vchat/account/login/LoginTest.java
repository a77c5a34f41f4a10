/*
 * Robolectric tests of logging in from the splash screen against a test server whose lastCode
 * returns the code sent to a country code and number, or null when none was sent. openLogin,
 * requestCode and enterCode walk the mobile and code screens, openNext and nextStarted follow the
 * activities started, and waitFor waits until a condition holds. The cases cover code login ending
 * on gender selection, login straight from the device number, dropping another country's prefix,
 * per-country number patterns, the resend wait, a wrong code and a stopped server.
 */
package vchat.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;

import com.inno.innosdk.pb.InnoMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vchat.account.R;
import vchat.account.login.view.CountrySelectActivity;
import vchat.account.login.view.LoginCodeActivity;
import vchat.account.login.view.LoginMobileActivity;
import vchat.account.login.view.SelectGenderActivity;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.faceme.SplashActivity;

public class LoginTest extends AppTestCase {
    /**
     * A ten-digit number that the +1 pattern accepts, as nextNeedsNumberOfCountryPattern checks.
     */
    private static final String MOBILE = "2025550123";

    private LoginMobileActivity openLogin() {
        // The test expects the splash screen to open the mobile login screen next.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginMobileActivity login = openNext(LoginMobileActivity.class);
        TextView district = login.findViewById(R.id.district);
        // en-US: +1 from the locale, then the nation id from the server's country list
        waitFor(() -> "+1".contentEquals(district.getText()) && ((TextView) login.findViewById(R.id.next_button)) != null);
        return login;
    }

    private LoginCodeActivity requestCode(LoginMobileActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        TextView next = login.findViewById(R.id.next_button);
        // Next is enabled only once the number matches the country's pattern.
        waitFor(next::isEnabled);
        next.performClick();
        return openNext(LoginCodeActivity.class);
    }

    private void enterCode(LoginCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.next_button).performClick();
    }

    @Test
    public void logsInWithCodeAndLandsOnMain() {
        LoginMobileActivity login = openLogin();
        LoginCodeActivity codeScreen = requestCode(login, MOBILE);
        // The code screen shows the number with its country code.
        assertEquals("The code was sent to +1 " + MOBILE, ((TextView) codeScreen.findViewById(R.id.tv_mobile)).getText().toString());

        // Uses the code the test server recorded for +1 and this number.
        enterCode(codeScreen, server.lastCode("1", MOBILE));
        waitFor(codeScreen::isFinishing);
        openNext(SelectGenderActivity.class); // a new user signs up first
        assertTrue(UserManager.getInstance().isLogin());

        // A second splash start, now logged in, is expected to reach the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        openNext(MainActivity.class);
    }

    @Test
    public void deviceNumberLogsInAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A +1 device number matches the locale's code, so the field gets the number without its
        // prefix and the button logs in directly.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+1" + MOBILE);
        LoginMobileActivity login = openLogin();
        TextView next = login.findViewById(R.id.next_button);
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.et_mobile)).getText().toString());
        assertEquals("Log in", next.getText().toString());

        next.performClick();
        openNext(SelectGenderActivity.class);
        // No code was sent, so the code step was skipped.
        assertNull(server.lastCode("1", MOBILE));
        assertEquals("saveUserInfo", InnoMain.getValue("action"));
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void deviceNumberOfAnotherListedCountryDropsItsPrefix() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // SIM country th with a +66 number: the prefix is dropped and the district becomes +66
        // instead of the locale's +1.
        shadowOf(phone).setSimCountryIso("th");
        shadowOf(phone).setLine1Number("+66812345678");
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginMobileActivity login = openNext(LoginMobileActivity.class);
        EditText mobile = login.findViewById(R.id.et_mobile);
        waitFor(() -> "812345678".equals(mobile.getText().toString()));
        assertEquals("+66", ((TextView) login.findViewById(R.id.district)).getText().toString());
        assertTrue(login.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void nextNeedsNumberOfCountryPattern() {
        LoginMobileActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.et_mobile);
        TextView next = login.findViewById(R.id.next_button);
        // Five digits fail, ten pass, and an empty field disables next again.
        mobile.setText("12345");
        assertFalse(next.isEnabled());
        mobile.setText(MOBILE);
        assertTrue(next.isEnabled());
        mobile.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void pickedCountrySetsCodeAndPattern() {
        LoginMobileActivity login = openLogin();
        login.findViewById(R.id.ll_district).performClick();
        // The country picker gets the current code as its extra.
        Intent pick = nextStarted();
        assertEquals("+1", pick.getStringExtra("code"));
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        RecyclerView list = select.findViewById(R.id.country_list);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick(); // India, +91

        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Hands the picker's result back to the login screen the way the system would.
        shadowOf(login).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("+91", ((TextView) login.findViewById(R.id.district)).getText().toString());
        EditText mobile = login.findViewById(R.id.et_mobile);
        mobile.setText(MOBILE); // an Indian number starts with 6 to 9
        assertFalse(login.findViewById(R.id.next_button).isEnabled());
        mobile.setText("9876543210");
        assertTrue(login.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void codeIsNotResentWithinSixtySeconds() {
        LoginMobileActivity login = openLogin();
        // A send time 45 s ago stored under the number keeps the 60-second wait active, so no new
        // code is sent and resend stays disabled.
        SPUtils.getInstance().put(MOBILE, System.currentTimeMillis() - 45_000);
        LoginCodeActivity codeScreen = requestCode(login, MOBILE);
        assertNull(server.lastCode("1", MOBILE));
        assertFalse(codeScreen.findViewById(R.id.tv_resend).isEnabled());
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginCodeActivity codeScreen = requestCode(openLogin(), MOBILE);
        String right = server.lastCode("1", MOBILE);
        // Picks a code that differs from the right one, whatever that is.
        enterCode(codeScreen, right.equals("000000") ? "111111" : "000000");
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(codeScreen.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void serverErrorIsShownAndStaysOnLogin() {
        LoginMobileActivity login = openLogin();
        // With the server stopped, next shows the network error toast, starts no activity and
        // stays on login.
        server.stop();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
        login.findViewById(R.id.next_button).performClick();
        waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }
}
