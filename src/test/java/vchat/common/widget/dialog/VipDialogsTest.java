/*
 * Shows each VIP-related dialog inside a bare Robolectric activity and checks the views it
 * displays, the web page it opens, the listener callbacks it fires and the analytics events it
 * logs. Most tests show a dialog through show() and tap a view through click(). Both helpers idle
 * the main looper so that fragment transactions, dismissals and activity starts posted by the
 * dialog have finished before the next assertion. openedPage() then takes the started intent and
 * returns its address. Listener callbacks are recorded as strings in calls, so a single comparison
 * checks both how many fired and in what order.
 */
package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.kevin.core.http.net.RestClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.BaseFragmentDialog;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.rtlviewpager.RtlViewPager;
import vchat.faceme.AppTestCase;

public class VipDialogsTest extends AppTestCase {
    /**
     * Kept so that a test can recreate the activity through it and then read the new activity
     * back, as vipExpireCloseLogsItsCloseEvent does.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /**
     * JUnit builds a fresh test instance for each test, so this list starts empty every time;
     * "[dismissed]" means the listener fired exactly once.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void openActivity() {
        // Runs before the activity is built, so the config is already loaded when any dialog is
        // shown.
        ConfigManager.getInstance().loadConfig();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    private void show(BaseFragmentDialog<?> dialog) {
        // showDialog only queues the fragment transaction; the idle that follows runs it, so
        // requireView() works afterwards.
        dialog.showDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * requireView() throws IllegalStateException if the dialog has no view yet, so call this only
     * after show().
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment dialog, int id) {
        // The cast fails with ClassCastException if the id does not belong to a TextView.
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    /** The address of the web page the app opened last. */
    private String openedPage() {
        // If nothing was started, getComponent() throws a NullPointerException, and any activity
        // other than WebActivity fails the assertion; the address is read from the bundle stored
        // under KEY_BUNDLE.
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
    }

    private String page(String name) {
        // For example, page("vip_center") gives the server's base address plus
        // "/h5/vip_center.html"; the tests add the "?from=N" query themselves.
        return server.baseUrl() + "/h5/" + name + ".html";
    }

    private static boolean logged(String event) {
        // Matches only a whole log message; for example, logged("1003") is true only for a line
        // under tag "Analytics" that reads exactly "event 1003".
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("event " + event));
    }

    @Test
    public void adToGetVipOpensTheVipCentreAndCloses() {
        AdToGetVipDialog dialog = new AdToGetVipDialog();
        show(dialog);
        click(dialog, R.id.cl_subscribe_vip);
        assertEquals(page("vip_center") + "?from=40", openedPage());
        assertFalse(dialog.isAdded());
        assertTrue(logged("1003") && logged("1004"));
    }

    @Test
    public void getFreeVipOpensTheLuckyWheelAndTellsItsListener() {
        GetFreeVipDialog dialog = new GetFreeVipDialog("63", () -> calls.add("dismissed"));
        show(dialog);
        click(dialog, R.id.cl_subscribe_vip);
        assertEquals(page("luckyWheel") + "?from=63", openedPage());
        assertEquals("[dismissed]", calls.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void getFreeVipClosesAndTellsItsListenerWithNoAdToShow() {
        // Logs in through the test server's QuickLogin call and saves the user, so this dialog is
        // shown for a signed-in user.
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", "2025550177")
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        GetFreeVipDialog dialog = new GetFreeVipDialog("63", () -> calls.add("dismissed"));
        show(dialog);
        // Touching outside cannot dismiss it, so the close button is the path this test checks;
        // that path must fire the listener once and start nothing.
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());
        click(dialog, R.id.iv_close);
        assertEquals("[dismissed]", calls.toString());
        assertFalse(dialog.isAdded());
        assertNull(nextStarted());
    }

    @Test
    public void noFreeMessageOffersRechargeAndTasksWithoutVipEntry() {
        // With false the become-VIP row is hidden; the no-argument constructor used further down
        // shows it.
        NoFreeMessageDialog dialog = new NoFreeMessageDialog(false);
        show(dialog);
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.becom_vip_layout).getVisibility());
        click(dialog, R.id.recharge_layout);
        assertEquals(page("recharge") + "?from=52", openedPage());
        assertFalse(dialog.isAdded());
        assertTrue(logged("1020"));

        // A second dialog on the same activity; openedPage() already consumed the recharge intent,
        // so the next intent read belongs to this one.
        NoFreeMessageDialog tasks = new NoFreeMessageDialog();
        show(tasks);
        assertEquals(View.VISIBLE, tasks.requireView().findViewById(R.id.becom_vip_layout).getVisibility());
        click(tasks, R.id.task_layout);
        assertEquals(page("newTaskCenter") + "?from=115", openedPage());
    }

    @Test
    public void vipExpireShowsTheTipOfItsTypeAndOpensTheVipCentre() {
        // Type 2 selects the general expiry message with the "Continue" action; type 4, in the
        // next test, selects the video-match message.
        VipExpireDialog dialog = new VipExpireDialog(2);
        show(dialog);
        assertEquals(activity.getString(R.string.string_vip_exprie_message), text(dialog, R.id.tv_tips));
        assertEquals("Continue", text(dialog, R.id.tv_action));
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());
        click(dialog, R.id.tv_vip);
        assertEquals(page("vip_center") + "?from=48", openedPage());
        assertFalse(dialog.isAdded());
        assertTrue(logged("1017") && logged("1018"));
    }

    @Test
    public void vipExpireCloseLogsItsCloseEvent() {
        // The dialog is shown and the activity is then recreated; recreate returns the instance
        // the fragment manager restored, whose tips text shows that the type survives the restore.
        show(new VipExpireDialog(4));
        VipExpireDialog dialog = recreate(controller, VipExpireDialog.class);
        // After recreation the controller holds a new activity, so the field is refreshed before
        // it is used for string lookups.
        activity = controller.get();
        assertEquals(activity.getString(R.string.string_vip_exprie_video_match), text(dialog, R.id.tv_tips));
        click(dialog, R.id.iv_close);
        assertFalse(dialog.isAdded());
        assertTrue(logged("1010"));
        assertNull(nextStarted());
    }

    @Test
    public void vipMatchForAVipShowsPagesAndGoStartsTheMatch() {
        // With true (a VIP) the subscribe row is hidden, and the pager holds two pages with one
        // dot for each.
        VipMatchDialog dialog = new VipMatchDialog(true, () -> calls.add("match"));
        show(dialog);
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.cl_subscribe_vip).getVisibility());
        RtlViewPager pager = dialog.requireView().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) dialog.requireView().findViewById(R.id.ll_dot)).getChildCount());
        // pager.findViewById searches the attached pages in child order, so the tips found here
        // belong to the first page.
        assertEquals(activity.getString(R.string.date_for_free_with_random),
                ((TextView) pager.findViewById(R.id.tv_tips)).getText().toString());

        // Each tick advances one page and wraps at the end: with two pages the index goes 0, 1,
        // then back to 0.
        dialog.onTick();
        assertEquals(1, pager.getCurrentItem());
        dialog.onTick();
        assertEquals(0, pager.getCurrentItem());

        click(dialog, R.id.tv_go);
        assertEquals("[match]", calls.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void vipMatchForOthersOffersTheVipCentre() {
        // With false the go button is hidden, and subscribing opens the VIP centre without firing
        // the match callback.
        VipMatchDialog dialog = new VipMatchDialog(false, () -> calls.add("match"));
        show(dialog);
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.tv_go).getVisibility());
        click(dialog, R.id.cl_subscribe_vip);
        assertEquals(page("vip_center") + "?from=23", openedPage());
        assertTrue(calls.isEmpty());
        assertFalse(dialog.isAdded());
    }

    /**
     * Returns the index of the first dot whose drawable Robolectric records as created from
     * room_dot_selected, or -1 if no dot is selected.
     */
    private static int selectedDot(VipMatchDialog dialog) {
        LinearLayout dots = dialog.requireView().findViewById(R.id.ll_dot);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.room_dot_selected) {
                return i;
            }
        }
        return -1;
    }

    @Test
    @Config(qualifiers = "ar")
    public void vipMatchPagesRunFromTheRightInARightToLeftLocale() {
        VipMatchDialog dialog = new VipMatchDialog(true, () -> calls.add("match"));
        show(dialog);
        RtlViewPager pager = dialog.requireView().findViewById(R.id.view_pager);
        // Page and dot indexes still count from 0 in reading order; only the on-screen placement
        // is mirrored.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, selectedDot(dialog));
        dialog.onTick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, selectedDot(dialog));
        // the first page lies right of the second
        View first = pageWithTips(pager, activity.getString(R.string.date_for_free_with_random));
        View second = pageWithTips(pager, activity.getString(R.string.check_video_date_history_and));
        assertTrue(first.getLeft() > second.getLeft());
    }

    /**
     * Looks only at the pages the pager currently has attached as children, and fails the test
     * with an AssertionError if none shows the given tips.
     */
    private static View pageWithTips(RtlViewPager pager, String tips) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // contentEquals compares characters only, so styled text with the same content still
            // matches.
            if (tips.contentEquals(((TextView) page.findViewById(R.id.tv_tips)).getText())) {
                return page;
            }
        }
        throw new AssertionError("no page " + tips);
    }
}
