/*
 * Robolectric tests of the match-cards tab on the main screen, run against the test server.
 * openCards logs in a fixed Indian number and sets screen and me. It then opens MainActivity,
 * switches to the cards tab and waits until a round has loaded. page, name and id read the cards,
 * and each test then changes or queries the server to check likes, passes, routing, diamond
 * polling, VIP changes and load failures. closeScreen tears the screen down after every test that
 * opened it.
 */
package vchat.contacts.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vchat.common.entity.LureInfo;
import vchat.common.entity.MatchCountDown;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.web.constant.WebConstant;
import vchat.contacts.R;
import vchat.faceme.AppTestCase;
import vchat.faceme.MainActivity;

public class MatchCardsTest extends AppTestCase {
    /**
     * Set only by openCards; closeScreen skips the teardown while it is null.
     */
    private ActivityController<MainActivity> screen;
    private UserInfo me;

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Static and package-visible so that the other tests in this package can reuse it.
     */
    static UserInfo login(String mobile) {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "91")
                .params("mobile", mobile).params("nation", 1).build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        ConfigManager.getInstance().loadConfig();
        return user;
    }

    /** The main screen on its cards tab, with a round loaded. */
    private MatchFragment openCards() {
        me = login("9876511111");
        // The tap on the third tab-bar child (the cards tab) follows this line. Idling the main
        // looper afterwards lets the tab switch add its fragment before the search.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioGroup) screen.get().findViewById(vchat.faceme.R.id.main_tab_bar)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MatchFragment) {
                MatchFragment cards = (MatchFragment) f;
                // The tab counts as ready only when the adapter exists, has items, and the first
                // card's view is bound.
                waitFor(() -> cards.adapter != null && cards.adapter.getItemCount() > 0 && page(cards, 0) != null);
                return cards;
            }
        }
        throw new AssertionError("no cards tab");
    }

    static View page(MatchFragment cards, int position) {
        // The pager's first child is its RecyclerView. A position that is not laid out has no
        // holder, so page returns null and callers wait.
        RecyclerView.ViewHolder holder = ((RecyclerView) cards.viewPager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.user_name)).getText().toString();
    }

    private static String webUrl(Intent web) {
        return web.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
    }

    private static long id(MatchFragment cards, int position) {
        // Throws ClassCastException if that position holds the lure or the count-down instead of a
        // user.
        return ((RecommendUser) cards.adapter.getData().get(position)).getUserId();
    }

    @Test
    public void aRoundShowsItsCardsTheLureAndTheCountDownThenTheNextRound() {
        // The server is set to round 2 before the tab loads its first round.
        server.setCardRound(2);
        MatchFragment cards = openCards();
        // The 7 items put the lure at position 2 and the count-down last, at position 6.
        assertEquals(7, cards.adapter.getItemCount());
        assertEquals("Ananya", name(page(cards, 0)));
        assertTrue(cards.adapter.getData().get(2) instanceof LureInfo);
        assertTrue(cards.adapter.getData().get(6) instanceof MatchCountDown);

        // Jumps to the count-down without smooth scrolling; the idle lets the page change report
        // position 6 to MatchManager.
        cards.viewPager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, vchat.common.manager.MatchManager.getInstance().getCurrentPosition());
        try {
            // Real time passes here as well as looper time below; after that, the next round must
            // show Nok as its first card.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of silently cutting the wait short.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> page(cards, 0) != null && "Nok".equals(name(page(cards, 0))));
    }

    @Test
    public void likeSendsOnceAndShowsTheLikedHeart() {
        MatchFragment cards = openCards();
        View card = page(cards, 0);
        card.findViewById(R.id.like_heart_img).performClick();
        assertEquals("Like sent", ShadowToast.getTextOfLatestToast());
        RecommendUser ananya = (RecommendUser) cards.adapter.getData().get(0);
        assertTrue(ananya.isLiked());
        // A second tap on the same card; afterwards the server's rank list must still hold exactly
        // one user.
        card.findViewById(R.id.like_heart_img).performClick();
        waitFor(() -> RestClient.builder().url("/xchat/match/matchApi/GetMatchCards").build(vchat.common.entity.response.MatchData.class)
                .execute().getRankUsers().size() == 1);
    }

    @Test
    public void playedVideoShowsTheTagBubbleAndIgnoreDropsTheUser() {
        // Logs in early only to read the first card's user id, so that the tag and video can be
        // set before openCards logs in again and loads the round.
        me = login("9876511111");
        long ananya = RestClient.builder().url("/xchat/match/matchApi/GetMatchCards")
                .build(vchat.common.entity.response.MatchData.class).execute().getUsers().get(0).getUserId();
        server.setCardTag(ananya, "Movies", "loves movies too");
        server.setCardVideo(ananya, "http://127.0.0.1/ananya.mp4");
        MatchFragment cards = openCards();
        View card = page(cards, 0);
        View bubble = card.findViewById(R.id.tag_layout);
        // Four seconds of looper time pass with the video set, after which the tag bubble must be
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The text joins the card's nickname and the tag text: "Ananya" plus "loves movies too".
        assertEquals("Ananya loves movies too", ((TextView) card.findViewById(R.id.tag_content)).getText().toString());
        card.findViewById(R.id.tag_ignore).performClick();
        assertEquals(View.GONE, bubble.getVisibility());
        // Ignoring the card must reach the server as a pass recorded for this user.
        waitFor(() -> server.passedCards(me.userId).contains(ananya));
    }

    @Test
    public void callButtonRoutesToTheChat() {
        MatchFragment cards = openCards();
        page(cards, 0).findViewById(R.id.match_videocall_animation).performClick();
        assertEquals("vchat.faceme.message.view.activity.PrivateConversationActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void nameOpensTheProfile() {
        MatchFragment cards = openCards();
        page(cards, 0).findViewById(R.id.user_name).performClick();
        Intent profile = nextStarted();
        assertEquals("vchat.contacts.detail.ContactDetailActivity", profile.getComponent().getClassName());
        // Compared with the first card's user id; if the extra is missing, the value read is 0.
        assertEquals(id(cards, 0), profile.getLongExtra("user_id", 0));
    }

    @Test
    public void diamondsOpenTheDiamondsPage() {
        MatchFragment cards = openCards();
        cards.requireView().findViewById(R.id.remaining_diamond).performClick();
        // The recharge page opens with from=41 on the test server's base URL.
        assertEquals(server.baseUrl() + "/h5/recharge.html?from=41", webUrl(nextStarted()));
    }

    @Test
    public void rankOfLikedUsersOpensTheRankPage() {
        MatchFragment cards = openCards();
        // The like gives the server a rank; the forced presenter reload below then has to show
        // rank_view.
        page(cards, 0).findViewById(R.id.like_heart_img).performClick();
        waitFor(() -> RestClient.builder().url("/xchat/match/matchApi/GetMatchCards")
                .build(vchat.common.entity.response.MatchData.class).execute().hasRank());
        cards.findPresenter(MatchPresenter.class).loadMatchData(true);
        View rank = cards.requireView().findViewById(R.id.rank_view);
        waitFor(() -> rank.getVisibility() == View.VISIBLE);
        rank.performClick();
        assertEquals(server.baseUrl() + "/h5/rankUrl.html?type=match", webUrl(nextStarted()));
    }

    @Test
    public void pollingShowsTheDiamondBalance() {
        MatchFragment cards = openCards();
        pollsTheDiamonds(cards.requireView().findViewById(R.id.remaining_diamond));
    }

    @Test
    public void hiddenTabStopsPolling() {
        MatchFragment cards = openCards();
        TextView diamonds = cards.requireView().findViewById(R.id.remaining_diamond);
        ((RadioGroup) screen.get().findViewById(vchat.faceme.R.id.main_tab_bar)).getChildAt(0).performClick();
        // After switching to the first tab, MatchManager must report the cards page as hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vchat.common.manager.MatchManager.getInstance().isPageVisible());
        server.setPaid(me.userId, 80, false);
        // Eleven seconds pass, longer than one ten-second step of pollsTheDiamonds, yet the
        // balance must still read 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", diamonds.getText().toString());
    }

    @Test
    public void tabShownAgainPollsAgain() {
        MatchFragment cards = openCards();
        TextView diamonds = cards.requireView().findViewById(R.id.remaining_diamond);
        RadioGroup bar = screen.get().findViewById(vchat.faceme.R.id.main_tab_bar);
        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bar.getChildAt(2).performClick();
        pollsTheDiamonds(diamonds);
    }

    @Test
    public void screenBackInFrontPollsAgain() {
        MatchFragment cards = openCards();
        TextView diamonds = cards.requireView().findViewById(R.id.remaining_diamond);
        // The screen leaves the foreground and returns through restart and resume.
        screen.pause().stop().restart().resume();
        pollsTheDiamonds(diamonds);
    }

    /** The next poll shows the diamonds the user has now. */
    private void pollsTheDiamonds(TextView diamonds) {
        // The starting balance of 0 must show first, so that 80 can only come from a later poll.
        waitFor(() -> "0".contentEquals(diamonds.getText()));
        server.setPaid(me.userId, 80, false);
        waitFor(() -> { // a refresh (the cards loading, the tab shown) puts the next poll off
            // Each check advances ten seconds of looper time, until a poll shows 80.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "80".contentEquals(diamonds.getText());
        });
    }

    @Test
    public void vipChangeReloadsAndHidesTheLureOffer() {
        MatchFragment cards = openCards();
        // Position 2 is the lure, whose view the adapter keeps as lureView.
        cards.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View buy = cards.adapter.lureView.findViewById(R.id.lure_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // The server marks the user VIP before the event is posted, so any reload it causes sees a
        // VIP.
        server.setPaid(me.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true));
        waitFor(() -> buy.getVisibility() == View.GONE);
    }

    @Test
    public void networkErrorAndRefusedRoundOfferARetry() {
        MatchFragment cards = openCards();
        String base = server.baseUrl();
        // Nothing answers on port 1 of the loopback address, so the forced reload fails to connect
        // and the error view must show.
        System.setProperty("VCHAT_SERVER", "http://127.0.0.1:1");
        cards.findPresenter(MatchPresenter.class).loadMatchData(true);
        View error = cards.requireView().findViewById(R.id.neterror_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The address is restored before the retry tap; otherwise the retry would fail the same
        // way.
        System.setProperty("VCHAT_SERVER", base);
        ((vchat.common.widget.ErrorView) error).getBtn().performClick();
        waitFor(() -> error.getVisibility() == View.GONE && cards.adapter.getItemCount() == 7);

        // With an "expired" token the reload must end on the empty view reading "Loading failed",
        // not on the network error view.
        RestClient.setToken("expired");
        cards.findPresenter(MatchPresenter.class).loadMatchData(true);
        com.innotech.deercommon.ui.EmptyView empty = cards.requireView().findViewById(R.id.empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Loading failed", empty.getHintText().getText().toString());
        // The real token is restored before the hint button retries, and the 7 items must come
        // back.
        RestClient.setToken(me.token);
        empty.getHintButton().performClick();
        waitFor(() -> empty.getVisibility() == View.GONE && cards.adapter.getItemCount() == 7);
    }
}
