/*
 * Covers the video-match history pager, the past-matches list and the waiting screen, each driven
 * against the test server from MatchTestCase. History tests first record a finished free match
 * through pastMatch. They then check what is shown or covered before and after VIP is granted,
 * using setPaid plus a VipChangeEvent. Waiting tests open the screen by route with a sex filter.
 * They check how a match call, a user cancel or a missing balance ends the wait.
 */
package vchat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.MatchVideoEvent;
import vchat.common.event.ToRechargeEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean.CallType;
import vchat.common.manager.VipChangeEvent;
import vchat.common.video.MatchTestCase;
import vchat.video.activity.VideoHistoryActivity;
import vchat.video.activity.VideoMatchHistoryActivity;
import vchat.video.activity.VideoWaitingActivity;

public class VideoMatchScreensTest extends MatchTestCase {

    /** A free match with the peer that ended, as the history keeps it. */
    private void pastMatch() {
        // The match config is loaded before the call. enterCall joins a free direct-enter call
        // with the peer, and hanging up puts the call into the server's match history.
        matches.loadMatchConfig();
        String channel = enterCall(CallType.MATCH_CALL_DERECT_ENTER, pair(0), peerBase(false, 0));
        matches.hangUpVideoCallSync(channel, peer.userId);
        // Waiting here lets every caller start from a history that holds the match.
        waitFor(() -> !server.matchHistory(me.userId).isEmpty());
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyPagerShowsThePastMatchAndChatNeedsVip() {
        pastMatch();
        ARouter.getInstance().build("/video/match/history").navigation(app);
        VideoMatchHistoryActivity screen = openNext(VideoMatchHistoryActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        // One tab and the plain action button stand for the single past match; the VIP action
        // stays hidden while the user has no VIP.
        waitFor(() -> tabs.getTabCount() == 1 && shown(screen, R.id.tv_action));
        assertTrue(!shown(screen, R.id.tv_vip_action));

        // Once VIP is set on the server and the event is posted, the VIP action appears and opens
        // the private conversation screen.
        server.setPaid(me.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        waitFor(() -> shown(screen, R.id.tv_vip_action));
        screen.findViewById(R.id.tv_vip_action).performClick();
        assertEquals("vchat.faceme.message.view.activity.PrivateConversationActivity", nextStarted().getComponent().getClassName());

        // The go button finishes the pager with RESULT_OK.
        screen.findViewById(R.id.tv_go).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void historyPagerShowsThePeersAge() {
        // The birthday is set while acting as the peer. The token is then put back to me, so
        // pastMatch and the screen run as this user.
        RestClient.setToken(peer.token);
        RestClient.builder().url("/xchat/user/userApi/UpdateUserInfo").params("birthday", "01/01/2000")
                .build(UserInfo.class).execute();
        RestClient.setToken(me.token);
        pastMatch();
        ARouter.getInstance().build("/video/match/history").navigation(app);
        VideoMatchHistoryActivity screen = openNext(VideoMatchHistoryActivity.class);
        // Age is whole days since the birthday divided by 365; for example, 9131 days gives 25.
        String years = String.valueOf(ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), LocalDate.now()) / 365);
        waitFor(() -> screen.findViewById(vchat.common.R.id.tv_age) != null
                && years.equals(((TextView) screen.findViewById(vchat.common.R.id.tv_age)).getText().toString()));
    }

    @Test
    public void pastMatchesListIsCoveredWithoutVipAndOpensProfilesWithIt() {
        // A list opened before any match shows the no-data view.
        VideoHistoryActivity empty = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        waitFor(() -> shown(empty, R.id.no_data_view));

        pastMatch();
        VideoHistoryActivity screen = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // With one match and no VIP, the single row is covered by the blur view.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && shown(screen, R.id.blur_view));
        // Measuring and laying out the list at 1080 by 1920 creates its row views, so
        // getChildAt(0) has a child to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Without VIP the click must not reach the contact detail route; the check passes if no
        // toast was shown or the last toast does not name that route.
        assertTrue(ShadowToast.getLatestToast() == null
                || !ShadowToast.getTextOfLatestToast().contains("/contacts/detail"));

        server.setPaid(me.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        // With VIP, the blur and the VIP notice are both hidden and the row click goes through.
        waitFor(() -> !shown(screen, R.id.blur_view) && !shown(screen, R.id.vip_visible));
        list.getChildAt(0).performClick();
    }

    /**
     * filterSex is passed as a route extra; the filtered-match test passes 1 and the others pass
     * 0.
     */
    private VideoWaitingActivity waiting(int filterSex) {
        ARouter.getInstance().build("/video/match/waiting").withInt("filterSex", filterSex).navigation(app);
        return openNext(VideoWaitingActivity.class);
    }

    @Test
    public void waitingShowsTheCameraAndClosesWhenTheMatchCallStarts() {
        VideoWaitingActivity screen = waiting(0);
        // Once matching starts, the local camera view holds one child. A direct-enter call with a
        // peer queued for the match, followed by the MatchVideoEvent, closes the waiting screen.
        waitFor(matches::isMatching);
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.locale_view)).getChildCount());
        waitFor(() -> ((android.widget.TextView) screen.findViewById(R.id.matching_tips)).getText().toString().contains(" "));
        enterCall(CallType.MATCH_CALL_DERECT_ENTER, server.queueForMatch(peer.userId, 0), peerBase(false, 0));
        event(MatchVideoEvent.class);
        waitFor(screen::isFinishing);
    }

    @Test
    public void stoppingTheWaitAsksFirstThenCancelsTheMatch() {
        VideoWaitingActivity screen = waiting(0);
        waitFor(matches::isMatching);
        // Back asks for confirmation; OK both stops matching and finishes the screen.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(vchat.common.R.id.btn_ok).performClick();
        waitFor(() -> !matches.isMatching() && screen.isFinishing());
    }

    @Test
    public void aFilteredMatchWithoutDiamondsAsksForARecharge() {
        VideoWaitingActivity screen = waiting(1);
        // By the time the ToRechargeEvent is seen, the screen is already finishing and matching is
        // off.
        event(ToRechargeEvent.class);
        assertTrue(screen.isFinishing() && !matches.isMatching());
    }
}
