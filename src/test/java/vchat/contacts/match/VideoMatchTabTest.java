/*
 * Robolectric tests of the video-match tab on the main screen, built on MatchTestCase, which
 * supplies the logged-in user me. openTab grants camera, audio and storage permissions, starts
 * MainActivity, taps the second tab-bar child and returns the VideoMatchingFragment. openPricedTab
 * also waits for the free-match tip, and waitingStarts checks that matching opened
 * VideoWaitingActivity. The tests cover the VIP expiry notice, the camera preview and video
 * toggle, the guide shown after a call, and starting a match from the filter dialog or the history
 * screen.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.agora.rtc.RtcEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import vchat.common.event.VideoCallEndEvent;
import vchat.common.video.MatchTestCase;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.common.widget.dialog.VipGuideDialog;
import vchat.contacts.R;
import vchat.contacts.widget.dialog.FilterMatchdialog;
import vchat.video.activity.VideoMatchHistoryActivity;
import vchat.video.activity.VideoWaitingActivity;
import vchat.faceme.MainActivity;

public class VideoMatchTabTest extends MatchTestCase {
    private ActivityController<MainActivity> screen;

    /**
     * Runs after every test without a null check, so each test must call openTab first; every test
     * here does, either directly or through openPricedTab.
     */
    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    private Fragment openTab() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((RadioGroup) main.findViewById(vchat.faceme.R.id.main_tab_bar)).getChildAt(1).performClick();
        // Idling lets the tab switch add its fragment before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoMatchingFragment) {
                return f;
            }
        }
        throw new AssertionError("no match tab");
    }

    /** The tab's view, once its free matches are known. */
    private View openPricedTab() {
        View root = openTab().requireView();
        // The tip counts as loaded once its text contains "3".
        waitFor(() -> text(root, R.id.tv_match_tips).contains("3"));
        return root;
    }

    /** The next screen started is the match waiting screen. */
    private void waitingStarts() {
        // A one-slot array, because the lambda can only write into an effectively final holder.
        android.content.Intent[] next = new android.content.Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(VideoWaitingActivity.class.getName(), next[0].getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aVipAtItsEndDateIsToldOfTheExpiry() {
        server.setPaid(me.userId, 0, true);
        // The VIP period is set to end on today's date.
        server.setVipEnd(me.userId, LocalDate.now());
        Fragment tab = openTab();
        // The expiry dialog is looked for in the tab's fragment manager.
        waitFor(() -> tab.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VipExpireDialog));
    }

    @Test
    public void tabShowsFreeMatchesTheCameraAndTheGuideAfterACall() {
        Fragment tab = openTab();
        View root = tab.requireView();
        waitFor(() -> text(root, R.id.tv_match_tips).contains("3"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_match_tips).getVisibility());
        FrameLayout preview = root.findViewById(R.id.locale_view);
        // The camera preview is added to locale_view as its only child.
        waitFor(() -> preview.getChildCount() == 1);
        assertTrue(RtcEngine.current().isPreviewing());

        // Each tap flips whether RtcEngine has video enabled: off on the first tap, on again on
        // the second.
        root.findViewById(R.id.iv_beauty_enable).performClick();
        assertFalse(RtcEngine.current().isVideoEnabled());
        root.findViewById(R.id.iv_beauty_enable).performClick();
        assertTrue(RtcEngine.current().isVideoEnabled());

        // After a call ends, the VIP guide dialog must be present after a single idle.
        EventBus.getDefault().post(new VideoCallEndEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VipGuideDialog));
    }

    @Test
    public void theFilterStartButtonStartsMatching() {
        View root = openPricedTab();
        root.findViewById(R.id.iv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findFirst().get() throws NoSuchElementException if the filter dialog did not open.
        Fragment filter = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FilterMatchdialog).findFirst().get();
        filter.requireView().findViewById(R.id.cl_action).performClick();
        waitingStarts();
    }

    @Test
    public void matchAgainInTheHistoryStartsMatching() {
        View root = openPricedTab();
        root.findViewById(R.id.iv_history).performClick();
        VideoMatchHistoryActivity history = openNext(VideoMatchHistoryActivity.class);
        history.findViewById(vchat.video.R.id.tv_go).performClick();
        // tv_go must finish the history screen.
        assertTrue(history.isFinishing());
        // The history's result is handed to the main screen by hand with receiveResult, using its
        // intent, its result code and no data; matching must then start.
        shadowOf(screen.get()).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), null);
        waitingStarts();
    }
}
