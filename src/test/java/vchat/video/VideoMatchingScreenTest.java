/*
 * Drives the video matching screen, opened by route, through filtering, starting, VIP expiry and
 * stopping. open() waits for the match config, so each test starts from a configured matcher.
 * Tests set server state first, then act on the screen. They finish by waiting on the matcher's
 * state, the screen finishing, or the fragments shown.
 */
package vchat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import vchat.common.greendao.im.ImMatchCallMessageBean.CallType;
import vchat.common.video.MatchTestCase;
import vchat.common.video.VideoMatchActionEnum;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.video.activity.VideoMatchingActivity;
import vchat.video.dialog.FilterVideoMatchdialog;

public class VideoMatchingScreenTest extends MatchTestCase {

    private VideoMatchingActivity open() {
        ARouter.getInstance().build("/video/match/matching").navigation(app);
        VideoMatchingActivity screen = openNext(VideoMatchingActivity.class);
        waitFor(() -> matches.getMatchConfig() != null);
        return screen;
    }

    private static boolean matchingShown(VideoMatchingActivity screen) {
        return screen.findViewById(R.id.iv_video_matching).getVisibility() == View.VISIBLE;
    }

    @Test
    public void femaleFilterMatchPairsAndEntersTheCall() {
        // The user can pay for a filtered match, and the peer's sex is set so that the female
        // filter pairs them.
        server.setPaid(me.userId, 100, false);
        server.setSex(peer.userId, 2);
        VideoMatchingActivity screen = open();
        screen.findViewById(R.id.iv_video_filter).performClick();
        // The filter dialog is found among the fragments once its view exists; choosing female and
        // pressing the action starts matching.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FilterVideoMatchdialog && f.getView() != null));
        Fragment filter = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FilterVideoMatchdialog).findFirst().get();
        filter.getView().findViewById(R.id.female).performClick();
        filter.getView().findViewById(R.id.cl_action).performClick();
        waitFor(() -> matches.isMatching() && matchingShown(screen));

        // queueForMatch gives the pairing for the queued peer, and receiving a direct-enter call
        // with it closes the screen.
        Map<String, Object> pairing = server.queueForMatch(peer.userId, 0);
        assertNotNull(pairing);
        receive(CallType.MATCH_CALL_DERECT_ENTER, pairing, peerBase(false, 0), false);
        waitFor(screen::isFinishing);
    }

    @Test
    public void openedToMatchStartsOneMatch() throws InterruptedException {
        // After the first START_MATCHING, the main looper is run 25 times, 20 ms apart, or about
        // half a second, so that a second start would be recorded before the count.
        ARouter.getInstance().build("/video/match/matching").withBoolean("to_match", true).navigation(app);
        openNext(VideoMatchingActivity.class);
        waitFor(() -> actions.contains(VideoMatchActionEnum.START_MATCHING));
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, actions.stream().filter(VideoMatchActionEnum.START_MATCHING::equals).count());
    }

    @Test
    public void aVipAtItsEndDateIsToldOfTheExpiry() {
        server.setPaid(me.userId, 0, true);
        // A VIP whose end date is today gets the expiry dialog on opening.
        server.setVipEnd(me.userId, LocalDate.now());
        VideoMatchingActivity screen = open();
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof VipExpireDialog));
    }

    @Test
    public void stopFromTheTitleBarLeavesTheQueue() {
        VideoMatchingActivity screen = open();
        screen.findViewById(R.id.iv_video_match).performClick();
        waitFor(() -> matches.isMatching() && matchingShown(screen));
        ((ContactTitleBar) screen.findViewById(R.id.titlebar)).getToolbar().getRightImage1().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !matches.isMatching() && screen.isFinishing());
        assertNull(server.queueForMatch(peer.userId, 0));
    }
}
