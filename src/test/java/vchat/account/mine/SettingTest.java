package vchat.account.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.account.R;
import vchat.account.login.view.LoginMobileActivity;
import vchat.account.login.view.SettingActivity;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.contacts.block.BlockListActivity;
import vchat.contacts.model.UserInternalProvider;
import vchat.faceme.AppTestCase;

public class SettingTest extends AppTestCase {

    private SettingActivity open() {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", "2025550188").build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        ConfigManager.getInstance().loadConfig();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** ButterKnife takes one click until the main looper has run. */
    private static void click(SettingActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    private void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void logOutAfterConfirmOpensLogin() {
        SettingActivity screen = open();
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.version_txt)).getText().toString());
        click(screen, R.id.logout);
        assertTrue(UserManager.getInstance().isLogin());
        clickDialogOk();
        openNext(LoginMobileActivity.class);
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void settingRows() {
        SettingActivity screen = open();
        click(screen, R.id.invite);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Meet new friends on video chat\r\n" + server.baseUrl() + "/h5/invite.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(screen, R.id.help);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5/faq.html", help.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        click(screen, R.id.policy);
        assertEquals(server.baseUrl() + "/h5/policy.html",
                shadowOf(screen).getNextStartedActivity().getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedListShowsTheBlockedUsersAndUnblocksOne() {
        SettingActivity screen = open();
        UserInternalProvider contacts = (UserInternalProvider) ProviderFactory.getInstance().getRelationProvider();
        contacts.addBlockUsers(StorageProvider.getInstance().getStorageContext(null),
                contacts.getUser(server.addUser("Bob", 1, "01/01/1990", 3)));
        click(screen, R.id.blocked);
        BlockListActivity blocked = openNext(BlockListActivity.class);
        RecyclerView list = blocked.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 720, 400);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void versionCheck() {
        SettingActivity screen = open();
        click(screen, R.id.version);
        waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));

        server.setLatestVersion(2, "1.1", "https://example.org/app.apk", "Faster calls");
        click(screen, R.id.version);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogOk();
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.org/app.apk", download.getDataString());

        server.stop();
        click(screen, R.id.version);
        waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }
}
