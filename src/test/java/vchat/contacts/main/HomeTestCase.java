/*
 * Sets up tests that start from the main screen with its home tab open, logged in through the test
 * server's QuickLogin call. A subclass can call login first, or let openHome log in a default
 * number. openHome then runs the splash screen into MainActivity and returns the home fragment.
 * page, list, items, user and rows read that fragment's pages and lists. freshRewardAds resets the
 * shared reward-ad manager before each test, and assertRouted and webUrl check what the last tap
 * started.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kevin.core.http.net.RestClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import vchat.common.ad.reward.RewardAdManager;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;
import vchat.faceme.SplashActivity;

/** A user logged in (Indian number) on the main screen, whose first tab is home. */
@Config(qualifiers = "w360dp-h640dp")
abstract class HomeTestCase extends AppTestCase {
    /**
     * Set by login and kept for the whole test; openHome logs in only while it is still null.
     */
    protected UserInfo user;
    /**
     * The main screen that openHome reached; null until openHome runs.
     */
    protected MainActivity main;

    /** The ad manager lives as long as the process: a load a former test left unanswered is dropped. */
    @Before
    public void freshRewardAds() throws ReflectiveOperationException {
        // Each field is looked up by name, so renaming either field in RewardAdManager makes
        // getDeclaredField throw NoSuchFieldException before every test. loading is set to false
        // and ready to null.
        for (String name : new String[]{"loading", "ready"}) {
            Field field = RewardAdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(RewardAdManager.getInstance(), name.equals("loading") ? false : null);
        }
    }

    protected UserInfo login(String mobile) {
        user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "91").params("mobile", mobile).params("nation", 1)
                .build(UserInfo.class).execute();
        // The user is saved before loadConfig is called, so the config load only ever follows a
        // saved login.
        UserManager.getInstance().saveUserInfo(user);
        ConfigManager.getInstance().loadConfig();
        return user;
    }

    protected MainContentFragment openHome() {
        // A subclass that already called login keeps its own user.
        if (user == null) {
            login("9876500001");
        }
        // setup takes the splash screen through create, start and resume; the main screen is then
        // reached through openNext rather than built directly.
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = openNext(MainActivity.class);
        // The first fragment of the main screen is taken as the home tab; any other first fragment
        // fails this cast with ClassCastException.
        MainContentFragment home = (MainContentFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> home.getView() != null);
        return home;
    }

    protected static <T extends Fragment> T page(MainContentFragment home, int index) {
        // The count only shows that enough pages exist; the loop below picks the page by its type,
        // not by its place in the list.
        waitFor(() -> home.getChildFragmentManager().getFragments().size() > index);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Only index 0 (NewbieFragment) and index 1 (NearbyFragment) are known, so any other
            // index waits and then ends in the AssertionError. The cast is unchecked, so a caller
            // asking for the wrong type fails only where it uses the result.
            if ((index == 0 && f instanceof NewbieFragment) || (index == 1 && f instanceof NearbyFragment)) {
                @SuppressWarnings("unchecked") T t = (T) f;
                return t;
            }
        }
        throw new AssertionError("no page " + index);
    }

    protected static RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    protected static List<MainChildContract.Item> items(RecyclerView list) {
        // The adapter must be a BaseQuickAdapter, and its data holds user rows mixed with other
        // items.
        return ((BaseQuickAdapter<MainChildContract.Item, ?>) list.getAdapter()).getData();
    }

    /** The nickname of the n-th user row. */
    protected static String user(RecyclerView list, int n) {
        for (MainChildContract.Item item : items(list)) {
            // Because && skips the decrement, n counts down only on rows that have a user item.
            // For example, with [banner, A, B] and n = 1, the banner is skipped, A brings n to 0
            // and B is returned.
            if (item.getUserItem() != null && n-- == 0) {
                return item.getUserItem().getUser().getNickname();
            }
        }
        // Reached when there are fewer than n + 1 user rows.
        return null;
    }

    /** The app opened path: its screen, or (screen not in the build yet) ARouter's no-route notice for it. */
    protected void assertRouted(String path) {
        Intent next = nextStarted();
        // No screen was started, so the route must have failed and left a toast naming the path.
        if (next == null) {
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Path = [" + path + "]"));
        } else {
            Postcard postcard = ARouter.getInstance().build(path);
            // completion fills in the postcard's destination from ARouter's route table; that
            // class is then compared with the class the started intent names.
            LogisticsCenter.completion(postcard);
            assertEquals(postcard.getDestination().getName(), next.getComponent().getClassName());
        }
    }

    /** The address a started WebActivity shows. */
    protected static String webUrl(Intent web) {
        // The URL is stored inside a bundle extra, not directly on the intent.
        return web.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
    }

    protected static int rows(RecyclerView list) {
        // A list with no adapter yet counts as 0 rows instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
