/*
 * Checks home-screen rules that depend on VIP status, location permission, server reachability,
 * whose filter is stored, and the daily reward-ad limit. Each test opens the home screen with
 * openHome(), drives it with clicks and scrolls, and polls with waitFor() until asynchronous loads
 * arrive. It then asserts on the started web address, on dialogs and toasts, or on the stored
 * filter. call() and expectError() send raw requests to the test server through RestClient, taking
 * their varargs as alternating parameter names and values.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vchat.common.manager.CountryManager;
import vchat.common.widget.ErrorView;
import vchat.contacts.R;
import vchat.contacts.lure.LureDialog;
import vchat.contacts.main.filter.Filter;
import vchat.contacts.main.filter.FilterStoreKt;

public class HomeRulesTest extends HomeTestCase {

    @Test
    public void withoutVipOnePageThenTheFooterAndTheOffer() {
        NewbieFragment newbie = page(openHome(), 0);
        RecyclerView list = list(newbie);
        // Without VIP, the first page fills exactly 22 rows.
        waitFor(() -> rows(list) == 22);
        // A scroll far past the end reaches the bottom; the last row must become the footer, and
        // the offer dialog must appear.
        list.scrollBy(0, 100000);
        waitFor(() -> items(list).get(rows(list) - 1).getItemType() == MainChildContract.Item.FOOTER);
        waitFor(() -> newbie.getChildFragmentManager().findFragmentByTag("LureDialog") != null);
        ((LureDialog) newbie.getChildFragmentManager().findFragmentByTag("LureDialog")).dismiss();

        list.scrollBy(0, 100000);
        waitFor(() -> list.findViewHolderForAdapterPosition(rows(list) - 1) != null);
        // The button on the last row opens the VIP centre with from=12, while row 0 opens it with
        // from=11.
        list.findViewHolderForAdapterPosition(rows(list) - 1).itemView.findViewById(R.id.btn_vip).performClick();
        assertTrue(webUrl(nextStarted()).endsWith("vip_center.html?from=12"));
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(webUrl(nextStarted()).endsWith("vip_center.html?from=11"));
    }

    @Test
    public void nearbyAsksForTheLocationThenListsTheNearestFirst() {
        MainContentFragment home = openHome();
        ((androidx.viewpager.widget.ViewPager) home.requireView().findViewById(R.id.view_pager)).setCurrentItem(1);
        NearbyFragment nearby = page(home, 1);
        ErrorView gps = nearby.requireView().findViewById(R.id.gps_error_view);
        // Before any permission is granted, the page shows its GPS error view.
        waitFor(() -> gps.getVisibility() == View.VISIBLE);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location delhi = new Location(LocationManager.GPS_PROVIDER);
        delhi.setLatitude(28.60);
        delhi.setLongitude(77.20);
        // The fix is stamped with the current time, then fed to the shadow LocationManager as the
        // device's location.
        delhi.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(delhi);
        // The error view's button retries now that permission and a location are both available.
        gps.getBtn().performClick();
        RecyclerView list = list(nearby);
        waitFor(() -> user(list, 2) != null);
        assertEquals(View.GONE, gps.getVisibility());
        assertEquals("Ananya,Rahul,Arjun", user(list, 0) + "," + user(list, 1) + "," + user(list, 2));
        // Row 1's profile_order holds the distance text shown for that user.
        assertEquals("1.5 km", ((ChildListPresenter.HomeUser) items(list).get(1).getUserItem().getUser()).getProfile_order());
    }

    @Test
    public void networkErrorOffersARetry() {
        login("9876500011");
        // Connecting to port 1 on the loopback address fails, so the first load shows the
        // bad-network view.
        System.setProperty("VCHAT_SERVER", "http://127.0.0.1:1");
        NewbieFragment newbie = page(openHome(), 0);
        ErrorView error = newbie.requireView().findViewById(R.id.bad_net_error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The address is restored before the retry, so the retried request reaches the test server
        // and fills the list.
        System.setProperty("VCHAT_SERVER", server.baseUrl());
        error.getBtn().performClick();
        waitFor(() -> user(list(newbie), 0) != null);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void withoutVipTheFilterIsNotKeptAndVipIsOffered() {
        login("9876500012");
        // Stored under user id 42, which is not the logged-in user; the dialog must ignore this
        // filter and open on unlimited.
        FilterStoreKt.saveFilter(new Filter(true, 30, 40, new java.util.HashSet<>()));
        FilterStoreKt.saveUserId(42L);
        MainContentFragment home = openHome();
        home.requireView().findViewById(R.id.menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("another account's filter is dropped", dialog.findViewById(R.id.unlimited).isSelected());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.vipBg).getVisibility());
        // Choosing male and pressing done without VIP saves the default Filter, records the
        // current user's id, and opens a second dialog asking the user to subscribe.
        dialog.findViewById(R.id.male).performClick();
        dialog.findViewById(R.id.done).performClick();
        assertEquals(new Filter(), FilterStoreKt.getFilter());
        assertEquals(user.userId, FilterStoreKt.getSavedUserId());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != dialog && prompt.isShowing());
        assertEquals("Subscribe to filter", ((TextView) prompt.findViewById(vchat.common.R.id.dialog_title)).getText().toString());
    }

    @Test
    public void treasureBoxWithoutAdsOrPastTheDailyLimit() {
        login("9876500013");
        View box = openHome().requireView().findViewById(R.id.ad_enter);
        waitFor(() -> box.getVisibility() == View.VISIBLE);
        box.performClick();
        // No rewarded ad is loaded yet, so the tap shows a toast instead of playing one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No video right now, come back later for your diamonds", ShadowToast.getTextOfLatestToast());

        // Ten rewards, r0 to r9, use up the daily allowance; the eleventh call must fail with code
        // 2401.
        for (int i = 0; i < 10; i++) {
            call("/xchat/home/homeApi/AdReward", "reward_id", "r" + i);
        }
        expectError(2401, "/xchat/home/homeApi/AdReward", "reward_id", "r10");
        // A fresh home reads the remaining count, and with none left the box opens the task centre
        // with from=100.
        View again = openHome().requireView().findViewById(R.id.ad_enter);
        waitFor(() -> vchat.common.ad.reward.RewardAdHandle.getInstance().getRemainingTimes() == 0);
        again.performClick();
        assertTrue(webUrl(nextStarted()).endsWith("newTaskCenter.html?from=100"));
    }

    @Test
    public void theWheelOpensTheLuckyWheel() {
        MainContentFragment home = openHome();
        // The offer is opened through the event, and showWheelButton() makes the wheel button
        // visible directly before it is tapped.
        home.onLureInfo(null);
        org.greenrobot.eventbus.EventBus.getDefault().post(new vchat.common.event.LureDialogEvent());
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("LureDialog") != null);
        LureDialog lure = (LureDialog) home.getChildFragmentManager().findFragmentByTag("LureDialog");
        waitFor(() -> lure.getView() != null);
        lure.showWheelButton();
        lure.requireView().findViewById(R.id.btn_wheel).performClick();
        assertTrue(webUrl(nextStarted()).endsWith("luckyWheel.html?from=111"));
        waitFor(() -> !lure.isAdded());
    }

    private static void call(String path, Object... params) {
        // Pairs params as name and value; for example, call(p, "reward_id", "r0") sends
        // reward_id=r0. An odd count throws ArrayIndexOutOfBoundsException, and a name that is not
        // a String throws ClassCastException.
        com.kevin.core.http.net.RestClientBuilder b = RestClient.builder().url(path);
        for (int i = 0; i < params.length; i += 2) {
            b.params((String) params[i], params[i + 1]);
        }
        b.build(BaseResponse.class).execute();
    }

    private static void expectError(int code, String path, Object... params) {
        // fail() throws an AssertionError, which this catch does not take, so a request that
        // succeeds fails the test; a RestException with a different code fails the assertion, with
        // the path as the message.
        try {
            call(path, params);
            fail(path);
        } catch (RestException e) {
            assertEquals(path, code, e.getCode());
        }
    }
}
