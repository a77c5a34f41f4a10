/*
 * Tests the match-flow dialogs on a plain AppCompatActivity after config is loaded: the free-times
 * countdown, the extra-times dialog, the match-end dialog and the VIP guide, plus the presenter
 * that adds match times. show and click idle the main looper after each action, so dialog
 * transactions and click handlers finish before any assert. calls records listener callbacks in
 * order for the checks.
 */
package vchat.common.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import adnetwork.AdNetwork;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vchat.common.R;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.BaseFragmentDialog;
import vchat.common.presenter.VideoMatchTimesPresenter;
import vchat.common.presenter.VideoMatchViewContract;
import vchat.common.web.constant.WebConstant;
import vchat.common.widget.dialog.GetFreeTimesDialog;
import vchat.common.widget.dialog.GotExtraTimesDialog;
import vchat.common.widget.dialog.McnMatchEndDialog;
import vchat.common.widget.dialog.VipGuideDialog;

public class MatchDialogsTest extends MatchTestCase {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    /**
     * A copy-on-write list, so a callback adding from another thread does not break a concurrent
     * read inside waitFor.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final GetFreeTimesDialog.Listener freeTimes = new GetFreeTimesDialog.Listener() {
        @Override
        public void onFreeTimesGranted() {
            calls.add("granted");
        }

        @Override
        public void onCloseClicked() {
            calls.add("closed");
        }
    };

    @Before
    public void openActivity() {
        ConfigManager.getInstance().loadConfig();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    private void show(BaseFragmentDialog<?> dialog) {
        dialog.showDialog(activity.getSupportFragmentManager());
        // showDialog commits a fragment transaction that runs on the main looper; idling makes the
        // dialog's view exist before requireView is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    private static int shown(DialogFragment dialog, int id) {
        return dialog.requireView().findViewById(id).getVisibility();
    }

    /**
     * Pulls the url out of the bundle extra of the next started activity, which is where the tests
     * expect page links.
     */
    private String openedPage() {
        Intent intent = nextStarted();
        return intent.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
    }

    /**
     * Builds a finished call: a cost above 0 marks the match manager as charged with that total,
     * and the peer is built with the same cost; cost 0 gives an unpaid call.
     */
    private MatchInfo endedCall(int cost) {
        matches.setHasCharged(cost > 0);
        matches.setTotalCharged(cost);
        MatchInfo info = new MatchInfo();
        info.setChannelId("c1");
        info.setUserBase(peerBase(true, cost));
        return info;
    }

    @Test
    public void freeTimesDialogCountsDownThenGrantsTheTimes() {
        // The timing must be set before loadMatchConfig reads it; the tips text then quotes the 2.
        server.setMatchTiming(2, 10);
        matches.loadMatchConfig();
        GetFreeTimesDialog dialog = new GetFreeTimesDialog(matches.getMatchConfig(), freeTimes);
        show(dialog);
        assertEquals("When the countdown ends you get 2 free matches", text(dialog, R.id.tips));
        assertEquals("Watch an ad to halve the time",
                ((TextView) dialog.requireView().findViewById(R.id.to_ad).findViewById(R.id.tv_title)).getText().toString());
        // Showing the dialog starts the countdown, kept as a finish time in the presenter's
        // companion; after the grant it resets to 0.
        assertTrue(VideoMatchTimesPresenter.Companion.getFinishTime() > System.currentTimeMillis());
        waitFor(() -> calls.contains("granted"));
        assertFalse(dialog.isAdded());
        assertEquals(0L, VideoMatchTimesPresenter.Companion.getFinishTime());
    }

    @Test
    public void freeTimesDialogClosesOrOpensTheVipCentre() {
        matches.loadMatchConfig();
        GetFreeTimesDialog dialog = new GetFreeTimesDialog(matches.getMatchConfig(), freeTimes);
        show(dialog);
        click(dialog, R.id.iv_close);
        assertEquals("[closed]", calls.toString());
        assertFalse(dialog.isAdded());
        // Both close and be_vip dismiss the dialog, so a new instance is needed for the second
        // click.
        dialog = new GetFreeTimesDialog(matches.getMatchConfig(), freeTimes);
        show(dialog);
        click(dialog, R.id.be_vip);
        assertEquals(server.baseUrl() + "/h5/vip_center.html?from=31", openedPage());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void watchingAnAdHalvesTheCountdown() {
        matches.loadMatchConfig();
        GetFreeTimesDialog dialog = new GetFreeTimesDialog(matches.getMatchConfig(), freeTimes);
        show(dialog);
        ImageView minutes = dialog.requireView().findViewById(R.id.min_1);
        // Waits for the minutes digit to show count_no_9, so the countdown is running before the
        // ad is clicked.
        waitFor(() -> shadowOf(minutes.getDrawable()).getCreatedFromResId() == R.mipmap.count_no_9);
        long before = VideoMatchTimesPresenter.Companion.getFinishTime();
        AdNetwork.fill(AdNetwork.Format.INTERSTITIAL, null);
        AdNetwork.fill(AdNetwork.Format.REWARDED, "r1");
        click(dialog, R.id.to_ad);
        // The ad counts as watched once the finish time moves earlier by more than 250000 ms.
        waitFor(() -> before - VideoMatchTimesPresenter.Companion.getFinishTime() > 250_000);
    }

    @Test
    public void addingTimesShowsTheCountTheServerGives() {
        VideoMatchTimesPresenter presenter = new VideoMatchTimesPresenter();
        // A one-element array lets the anonymous view write a value that the lambda in waitFor
        // reads; -1 means nothing shown yet.
        int[] shown = {-1};
        presenter.attachView(new VideoMatchViewContract.View() {
            @Override
            public void showLeftMatchCounts(int leftTime, boolean flag) {
                shown[0] = leftTime;
            }

            @Override
            public void onCountdownEnd() {
            }

            @Override
            public void updateCountdown(long time) {
            }
        });
        // The left count reaches the view through showLeftMatchCounts; the test waits for the 3
        // that the server's answer gives.
        presenter.addVideoTimes(true);
        waitFor(() -> shown[0] == 3);
    }

    @Test
    public void extraTimesDialogTellsTheTimesAndStartsMatching() {
        matches.loadMatchConfig();
        // The two flags select the wording: false,true gives the countdown title and an action
        // that starts matching; true,false gives the extra-matches title.
        GotExtraTimesDialog fromMain = new GotExtraTimesDialog(2, false, true, () -> {
            calls.add("match");
            return kotlin.Unit.INSTANCE;
        });
        show(fromMain);
        assertEquals("After 00:10:00 you have 2 free matches", text(fromMain, R.id.tv_title));
        click(fromMain, R.id.action);
        assertEquals("[match]", calls.toString());
        assertFalse(fromMain.isAdded());
        GotExtraTimesDialog fromDialog = new GotExtraTimesDialog(2, true, false, () -> kotlin.Unit.INSTANCE);
        show(fromDialog);
        assertEquals("You got 2 extra matches", text(fromDialog, R.id.tv_title));
        click(fromDialog, R.id.iv_close);
        assertFalse(fromDialog.isAdded());

        show(new GotExtraTimesDialog(2, true, false, () -> kotlin.Unit.INSTANCE));
        // After the activity is recreated, the restored dialog has no match callback and dismisses
        // itself, so recreate finds none.
        assertNull("re-created without its match to start, it closes", recreate(controller, GotExtraTimesDialog.class));
    }

    @Test
    public void mcnMatchEndShowsTheCallAndItsCost() {
        matches.setFreeMatchCount(2);
        McnMatchEndDialog dialog = new McnMatchEndDialog(endedCall(30), true);
        show(dialog);
        assertEquals("Peer", text(dialog, R.id.name));
        assertEquals("Valid match", text(dialog, R.id.tv_status));
        // A paid call says Valid match and shows its cost; with cost 0 the status changes and the
        // cost line is hidden.
        assertEquals("Cost 30 diamonds", text(dialog, R.id.cost_value));
        assertTrue(text(dialog, R.id.time).startsWith("Duration "));
        click(dialog, R.id.to_view_more);
        // The dialog stays up after view more, since its close button is still clicked next.
        assertEquals(server.baseUrl() + "/h5/view_more.html?from=0", openedPage());
        click(dialog, R.id.iv_close);
        assertFalse(dialog.isAdded());
        McnMatchEndDialog unpaid = new McnMatchEndDialog(endedCall(0), null);
        show(unpaid);
        assertEquals("Invalid match", text(unpaid, R.id.tv_status));
        assertEquals(View.GONE, shown(unpaid, R.id.cost_value));
    }

    @Test
    public void vipGuideOffersVipWhenNothingIsLeftToPayWith() {
        // Before any free match count is set here, the guide offers only VIP.
        VipGuideDialog broke = new VipGuideDialog(endedCall(10), () -> calls.add("again"));
        show(broke);
        assertEquals(View.VISIBLE, shown(broke, R.id.be_vip));
        assertEquals(View.GONE, shown(broke, R.id.to_action));
        click(broke, R.id.be_vip);
        assertEquals(server.baseUrl() + "/h5/vip_center.html?from=31", openedPage());

        // With one free match left, the action button replaces the VIP offer; clicking it runs the
        // again callback and closes the guide.
        matches.setFreeMatchCount(1);
        VipGuideDialog guide = new VipGuideDialog(endedCall(10), () -> calls.add("again"));
        show(guide);
        assertEquals(View.GONE, shown(guide, R.id.be_vip));
        click(guide, R.id.to_action);
        assertEquals("[again]", calls.toString());
        assertFalse(guide.isAdded());
        guide = new VipGuideDialog(endedCall(10), () -> calls.add("again"));
        show(guide);
        click(guide, R.id.to_chat);
        // to_chat opens the private conversation screen and closes the guide.
        assertEquals("vchat.faceme.message.view.activity.PrivateConversationActivity", nextStarted().getComponent().getClassName());
        assertFalse(guide.isAdded());
    }
}
