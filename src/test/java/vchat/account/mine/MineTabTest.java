/*
 * Checks the main screen's last tab and the visitors screen, using accounts made on the server.
 * Each test logs in with its own number and stores that user in UserManager before opening a
 * screen, because the screens read the stored user. openTab loads the config, builds the main
 * screen and clicks the last tab button. It then runs the main looper until idle so the tab's
 * fragment is attached before it is looked up.
 */
package vchat.account.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kevin.core.http.net.RestClient;
import com.innotech.deercommon.bean.base.BaseResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import vchat.account.R;
import vchat.account.login.view.MineFragment;
import vchat.account.login.view.SettingActivity;
import vchat.account.login.view.VisitorVipDialog;
import vchat.account.login.view.VisitorsActivity;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;

public class MineTabTest extends AppTestCase {

    /**
     * Returns the logged-in user without storing it, so a test can create two accounts and choose
     * which one to store.
     */
    private static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
    }

    private Fragment openTab() {
        ConfigManager.getInstance().loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.RadioGroup bar = main.findViewById(vchat.faceme.R.id.main_tab_bar);
        // The last button in the tab bar opens the tab under test.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        // Keeps the last MineFragment found; if there is none it returns null and the caller fails
        // on its view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                tab = f;
            }
        }
        return tab;
    }

    @Test
    public void meTabShowsTheUserAndOpensItsRows() {
        UserInfo me = login("2025550191");
        UserManager.getInstance().saveUserInfo(me);
        Fragment tab = openTab();
        TextView id = tab.requireView().findViewById(R.id.ID);
        assertEquals("ID:" + me.nickId, id.getText().toString());
        java.util.ArrayList<android.view.View> label = new java.util.ArrayList<>();
        // The label is found by its text, so the check passes only if the exact text is shown.
        tab.requireView().findViewsWithText(label, "My diamonds", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals("My diamonds", ((TextView) label.get(0)).getText().toString());

        tab.requireView().findViewById(R.id.setting).performClick();
        openNext(SettingActivity.class);
        // The looper runs between the two clicks so the second one is handled.
        shadowOf(Looper.getMainLooper()).idle();
        tab.requireView().findViewById(R.id.visitor).performClick();
        openNext(VisitorsActivity.class);
    }

    @Test
    public void meTabShowsHowMuchOfTheProfileIsFilled() {
        UserManager.getInstance().saveUserInfo(login("2025550194"));
        // With a nickname, a profile and one interest filled in, the tab shows 50%.
        UserManager.getInstance().saveUserInfo(RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo")
                .params("nickname", "Ann").params("profile", "Hi there").params("user_interests", List.of(1))
                .build(UserInfo.class).execute());
        TextView percent = openTab().requireView().findViewById(R.id.complete_percent);
        waitFor(() -> "50%".equals(percent.getText().toString()));
    }

    @Test
    public void visitorsListShowsWhoOpenedMyProfile() {
        UserInfo me = login("2025550192");
        UserInfo visitor = login("2025550193");
        // The visit is recorded with the visitor's token, so the server records the visitor as
        // having opened the first user's profile.
        RestClient.setToken(visitor.token);
        RestClient.builder().url("/xchat/user/userApi/RecordVisit").params("slave_id", me.userId)
                .build(BaseResponse.class).execute();
        UserManager.getInstance().saveUserInfo(me);
        ConfigManager.getInstance().loadConfig();
        VisitorsActivity screen = Robolectric.buildActivity(VisitorsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so this waits for an adapter, at least one item and at
        // least one row on screen.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertTrue(list.getAdapter().getItemCount() >= 1);
        waitFor(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        // A fixed measure and layout gives the list bound rows that
        // findViewHolderForAdapterPosition can return.
        list.measure(0, 0);
        list.layout(0, 0, 720, 400);
        String id = String.valueOf(visitor.userId); // no nickname: the config's default name and the ID's end
        // The last four digits of the visitor's ID follow "User", for example ID 123456 shows as
        // "User3456"; the ID needs at least four digits.
        assertEquals("User" + id.substring(id.length() - 4), ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
        screen.findViewById(R.id.go_to_vip).performClick(); // not VIP: the VIP offer
        assertTrue(ShadowDialog.getLatestDialog() instanceof VisitorVipDialog);
    }
}
