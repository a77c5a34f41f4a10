/*
 * Exercises the home screen from start to finish against the test server: the user list and its ad
 * row, pull-to-refresh and paging, the filter and the country picker, the lure offer, a deep link,
 * the lucky-game entry, photo previews, the night club, going live, and the treasure box. Tests
 * log in or change server state first, open the home screen, then poll with waitFor() until
 * asynchronous work lands. Activities the app starts are taken from nextStarted() or openNext(),
 * and their results or permission answers are fed back with receiveResult(). types() turns the
 * first rows' item types into a string such as "0,4,2". lure() waits for the offer dialog and its
 * view, and grantLastRequest() answers the last permission prompt.
 */
package vchat.contacts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

import adnetwork.AdNetwork;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.GotAdsEvent;
import vchat.common.event.LureDialogEvent;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.video.VideoMatchManager;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.LureVideoView;
import vchat.common.widget.mediagallery.MediaGalleryActivity;
import vchat.contacts.R;
import vchat.contacts.lure.LureDialog;
import vchat.contacts.main.filter.CountryListActivity;
import vchat.contacts.main.filter.Filter;
import vchat.contacts.main.filter.FilterStoreKt;
import vchat.contacts.match.NightClubActivity;
import vchat.faceme.MainActivity;
import vchat.faceme.SplashActivity;

public class HomeTest extends HomeTestCase {

    @Test
    public void homeTabListsTheNewestUsersAndOpensThem() {
        RecyclerView list = list(page(openHome(), 0));
        waitFor(() -> user(list, 1) != null);
        // Captures the item types of the first three rows in one string.
        List3 types = new List3(list);
        assertEquals("header, live users, users", "0,4,2", types.first3);
        assertEquals("Ananya", user(list, 0));
        assertEquals("Rahul", user(list, 1));

        // Row 2 is the first user row, after the two rows typed 0 and 4.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        row.itemView.performClick();
        // Tapping the row routes to the contact detail, while its button routes to the
        // conversation.
        assertRouted("/contacts/detail");
        row.itemView.findViewById(R.id.btn).performClick();
        assertRouted("/message/conversation/detail");
    }

    @Test
    public void anAdRowShowsWhereTheConfigPlacesIt() {
        AdNetwork.fill(AdNetwork.Format.BANNER, null);
        RecyclerView list = list(page(openHome(), 0));
        // The ad row must land at position 5, after the header, the live-users row and three user
        // rows.
        waitFor(() -> rows(list) > 5 && items(list).get(5).getItemType() == MainChildContract.Item.AD);
        assertEquals("header, live users, three users, the ad", "0,4,2,2,2,3", types(list, 6));
        // An explicit measure and layout at 1080 by 20000 pixels gives the rows real sizes under
        // Robolectric, so the banner's height can be checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        ViewGroup row = list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.container);
        assertEquals("ad", row.getChildAt(0).getContentDescription());
        assertTrue("a banner's height", row.getChildAt(0).getHeight() > 0);
    }

    @Test
    public void pullRefreshesAndScrollingLoadsTheNextPage() {
        login("9876500002");
        // A paid user gets 21 rows on the first page, one fewer than the 22 seen without VIP.
        server.setPaid(user.userId, 0, true);
        RecyclerView list = list(page(openHome(), 0));
        waitFor(() -> rows(list) == 21);
        server.addUser("Zoe", 2, "01/01/2000", 3);

        // The swipe goes to the list's parent: down at y=100, a move to y=400 (a 300-pixel drag),
        // then up, which starts a refresh that must bring the newly added user to the top.
        View refresh = ((View) list.getParent());
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        waitFor(() -> "Zoe".equals(user(list, 0)));

        // Scrolling to the end loads the next page, and the list grows to 24 rows with the new
        // user still first.
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 24);
        assertEquals("Zoe", user(list, 0));
    }

    @Test
    public void filterIsSavedAndTheListReloadsWithIt() {
        login("9876500003");
        server.setPaid(user.userId, 0, true);
        MainContentFragment home = openHome();
        RecyclerView list = list(page(home, 0));
        waitFor(() -> user(list, 0) != null);
        home.requireView().findViewById(R.id.menu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.female).performClick();

        // The country picker is built from the very intent the app started, so its result can be
        // returned against that same request.
        dialog.findViewById(R.id.more).performClick();
        Intent request = nextStarted();
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, request).setup().get();
        RecyclerView countryList = countries.findViewById(R.id.recycler_view);
        waitFor(() -> countryList.getChildCount() > 1);
        countryList.getChildAt(0).performClick();
        ((vchat.common.widget.ContactTitleBar) countries.findViewById(R.id.title_bar)).getToolbar().getRightText().performClick();
        assertTrue(countries.isFinishing());
        // The result is delivered to home's activity, so the filter dialog shows the chosen
        // country's name.
        shadowOf(home.requireActivity()).receiveResult(request, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("India", ((TextView) dialog.findViewById(R.id.country_names)).getText().toString());

        dialog.findViewById(R.id.done).performClick();
        Filter saved = FilterStoreKt.getFilter();
        assertEquals(Boolean.TRUE, saved.getFemale());
        assertEquals(1, saved.getCountrySet().size());
        // The list must reload with the saved filter, after which every user row has sex 2 and
        // nation 1.
        waitFor(() -> "Ananya".equals(user(list, 0)) && !"Rahul".equals(user(list, 1)) && user(list, 1) != null);
        for (MainChildContract.Item item : items(list)) {
            if (item.getUserItem() != null) {
                assertEquals(2, item.getUserItem().getUser().getSex());
                assertEquals(1, item.getUserItem().getUser().nation);
            }
        }
    }

    @Test
    public void lureOfferShowsItsCardsAndClosesWithTheWheel() {
        MainContentFragment home = openHome();
        EventBus.getDefault().post(new LureDialogEvent());
        LureDialog lure = lure(home);
        View root = lure.requireView();
        waitFor(() -> ((TextView) root.findViewById(R.id.btn)).getText().length() > 0);
        assertTrue(((TextView) root.findViewById(R.id.btn)).getText().toString().startsWith("US$10.00"));
        assertEquals("650", ((TextView) root.findViewById(R.id.tv_diamond)).getText().toString());
        // Refresh swaps the cards: the test waits for the first card's name to change, then for
        // its video to be prepared.
        String first = card(root, R.id.video_1);
        root.findViewById(R.id.refresh).performClick();
        waitFor(() -> !first.equals(card(root, R.id.video_1)));
        waitFor(() -> ((LureVideoView) root.findViewById(R.id.video_1).findViewById(R.id.video)).getMPrepared()); // her clip

        // The main button opens the pay-list dialog; once that is dismissed, the offer's wheel
        // button must become visible.
        root.findViewById(R.id.btn).performClick();
        waitFor(() -> home.requireActivity().getSupportFragmentManager().findFragmentByTag("RoomPayListDialog") != null);
        ((androidx.fragment.app.DialogFragment) home.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("RoomPayListDialog")).dismiss();
        waitFor(() -> root.findViewById(R.id.btn_wheel).getVisibility() == View.VISIBLE);

        // Closing the offer counts as declining it, so the offer posted again below must not
        // reopen today.
        root.findViewById(R.id.control).performClick();
        waitFor(() -> !lure.isAdded());
        EventBus.getDefault().post(new LureDialogEvent());
        waitFor(() -> true);
        assertTrue("declined today", home.getChildFragmentManager().findFragmentByTag("LureDialog") == null);
    }

    @Test
    public void homeLinkBringsTheOfferUp() {
        login("9876500004");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("vchat://home?type=1"))).setup();
        main = openNext(MainActivity.class);
        MainContentFragment home = (MainContentFragment) main.getSupportFragmentManager().getFragments().get(0);
        LureDialog lure = lure(home);

        // Turning the user paid and posting VipChangeEvent(true) must close the offer.
        server.setPaid(user.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        waitFor(() -> !lure.isAdded());

        // A VipInfo parsed from JSON with diamonds 7 must leave 7 as the value read back from the
        // match manager.
        home.onVipInfoGot(new Gson().fromJson("{\"id\":42,\"diamonds\":7}", VipManager.VipInfo.class));
        assertEquals("the balance the match guide reads", 7, VideoMatchManager.getInstance().getLastMatchTime());
    }

    @Test
    public void luckyGameEntryOpensTheDiamondTasks() {
        MainContentFragment home = openHome();
        View entry = home.requireView().findViewById(R.id.main_tab_lang2);
        TextView badge = entry.findViewById(R.id.unread_text);
        // The icon gets its click listener only once the entry is set up, so the badge is read
        // after that.
        waitFor(() -> home.requireView().findViewById(R.id.luckygame_icon_old).hasOnClickListeners());
        assertEquals("1", badge.getText().toString());
        entry.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(webUrl(nextStarted()).endsWith("newTaskCenter.html?from=109"));
    }

    @Test
    public void userRowsShowTheirPhotosAndOpenThemInTheGallery() {
        login("9876500006");
        String photo = server.baseUrl() + "/upload/a.png";
        // Gives the user a profile photo held on the test server, so their row shows a preview.
        RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo").params("nickname", "Zara").params("birthday", "01/01/2000")
                .params("background", List.of(Map.of("type", 0, "file", photo))).build(UserInfo.class).execute();
        user = null;
        RecyclerView list = list(page(openHome(), 0));
        waitFor(() -> "Zara".equals(user(list, 0)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // The first user row sits at position 2, and its first preview must be visible and open
        // MediaGalleryActivity.
        View preview = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.preview_0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        assertEquals(MediaGalleryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void nightClubIsClosedOutsideItsHours() {
        login("9876500007");
        // At 12:00 the club is outside its hours, so the status must read closed and matching must
        // be disabled.
        server.setTimeOfDay(LocalTime.of(12, 0));
        NightClubActivity club = Robolectric.buildActivity(NightClubActivity.class).setup().get();
        TextView status = club.findViewById(R.id.club_status);
        waitFor(() -> "Closed now".equals(status.getText().toString()));
        assertFalse(club.findViewById(R.id.btn_match).isEnabled());
    }

    @Test
    public void nightClubMatchesWithAHost() {
        // 02:00 falls inside the 20:00 to 04:00 window, which runs past midnight.
        server.setTimeOfDay(LocalTime.of(2, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHome().requireView().findViewById(R.id.night_club_old).performClick();
        NightClubActivity club = openNext(NightClubActivity.class);
        TextView status = club.findViewById(R.id.club_status);
        waitFor(() -> club.findViewById(R.id.btn_match).isEnabled());
        assertEquals("Open 20:00-04:00", status.getText().toString());
        club.findViewById(R.id.btn_match).performClick();
        TextView partner = club.findViewById(R.id.partner);
        waitFor(() -> partner.getText().length() > 0);
        assertEquals("Matched with Priya", partner.getText().toString());
    }

    @Test
    public void nightClubAsksForAllItsPermissionsAtOnceAndOpensOnlyWhenGranted() {
        View entry = openHome().requireView().findViewById(R.id.night_club_old);
        // The main screen asks for a permission at start, and that request is granted first so
        // that the next request recorded is the club's.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        grantLastRequest(); // the storage the main screen asks for at start
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The club asks only for the camera and the microphone, both in a single request.
        assertEquals("[android.permission.CAMERA, android.permission.RECORD_AUDIO]",
                Arrays.toString(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        entry.performClick(); // asked while the first is pending: Android answers this one with an empty result
        shadowOf(Looper.getMainLooper()).idle();
        // Without an answer granting both permissions, nothing is started.
        assertNull(nextStarted());

        grantLastRequest();
        openNext(NightClubActivity.class);
    }

    /** The user allows what the screen asked for last. */
    private void grantLastRequest() {
        // The permissions are granted on the shadow application, and a result is then delivered
        // for the request intent that PackageManager builds for them.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        shadowOf(main).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(asked), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length])); // all granted
    }

    @Test
    public void mcnUserGoesLive() {
        login("9876500005");
        server.setIdentity(user.userId, 1);
        // Logging in again after setIdentity picks up the new identity, so the live button
        // appears.
        login("9876500005");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View live = openHome().requireView().findViewById(R.id.iv_start_live);
        waitFor(() -> live.getVisibility() == View.VISIBLE);
        live.performClick();
        waitFor(() -> "You are live now".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void treasureBoxPlaysAnAdAndClaimsItsReward() {
        AdNetwork.fill(AdNetwork.Format.REWARDED, "reward-1");
        // Registering makes onAdsTold set adsTold when GotAdsEvent is posted.
        EventBus.getDefault().register(this);
        View box = openHome().requireView().findViewById(R.id.ad_enter);
        waitFor(() -> adsTold); // the views left are this server's answer, not an earlier home's
        // The server allows 10 ad views, and playing one must leave 9.
        assertEquals(10, RewardAdHandle.getInstance().getRemainingTimes());
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        waitFor(() -> RewardAdHandle.getInstance().getRemainingTimes() == 9);
    }

    private boolean adsTold;

    @Subscribe
    public void onAdsTold(GotAdsEvent event) {
        adsTold = true;
    }

    /**
     * Waits first for the fragment and then for its view, so callers can call requireView() on the
     * result at once.
     */
    private LureDialog lure(MainContentFragment home) {
        waitFor(() -> home.getChildFragmentManager().findFragmentByTag("LureDialog") != null);
        LureDialog lure = (LureDialog) home.getChildFragmentManager().findFragmentByTag("LureDialog");
        waitFor(() -> lure.getView() != null);
        return lure;
    }

    private static String card(View root, int id) {
        // Reads the name shown on the card inside the given container.
        return ((TextView) root.findViewById(id).findViewById(R.id.name_view)).getText().toString();
    }

    private static final class List3 {
        final String first3;

        List3(RecyclerView list) {
            first3 = types(list, 3);
        }
    }

    /**
     * Joins the first n item types with commas; for example, rows typed header 0, live users 4 and
     * a user 2 give "0,4,2". It throws IndexOutOfBoundsException if the list holds fewer than n
     * items.
     */
    private static String types(RecyclerView list, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(i == 0 ? "" : ",").append(items(list).get(i).getItemType());
        }
        return b.toString();
    }
}
