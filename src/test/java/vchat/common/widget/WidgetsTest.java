/*
 * Builds custom widgets inside a plain AppCompatActivity host and checks what they show as data
 * arrives and the main looper's clock moves on. idleFor advances that clock so delayed work, such
 * as preparing and ending clips or cycling pairs, runs without real waiting. Images are identified
 * by the resource id their drawable was created from. The match card test changes the shared
 * MatchManager singleton and resets its visibility and scrolling at the end.
 */
package vchat.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.kevin.core.imageloader.FaceImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import kotlin.Unit;
import vchat.common.R;
import vchat.common.entity.LureCoverUsers;
import vchat.common.entity.LureMatchedUser;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBg;
import vchat.common.manager.MatchManager;
import vchat.common.widget.customview.LiveFaceVideoView;
import vchat.common.widget.customview.LiveVideoView;
import vchat.faceme.AppTestCase;

public class WidgetsTest extends AppTestCase {
    private AppCompatActivity host;

    @Before
    public void openHost() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock and runs everything due by then, so timers and posted work
     * fire without sleeping.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Works only when the drawable came from a resource, since the shadow records that id at
     * creation.
     */
    private static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each digit image is a resource whose name ends in its digit, so the last character minus '0'
     * gives the number shown.
     */
    private static void assertDigits(View view, int... digits) {
        int[] ids = {R.id.hour_0, R.id.hour_1, R.id.min_0, R.id.min_1, R.id.sec_0, R.id.sec_1};
        int[] shown = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            String name = view.getResources().getResourceEntryName(imageOf(view, ids[i]));
            shown[i] = name.charAt(name.length() - 1) - '0';
        }
        assertEquals(Arrays.toString(digits), Arrays.toString(shown));
    }

    @Test
    public void timeCountShowsTheTimeLeft() {
        TimeCountView view = new TimeCountView(host, null);
        // 3,725,000 ms is 1 h 2 min 5 s, shown as 01:02:05; six seconds less gives 01:01:59.
        view.updateTime(3_725_000);
        assertDigits(view, 0, 1, 0, 2, 0, 5);
        view.updateTime(3_725_000 - 6_000);
        assertDigits(view, 0, 1, 0, 1, 5, 9);
        view.updateTime(90_061_000); // 25 h wraps to 1 h
        // Only the hours wrap; the minute and second digits stay 01.
        assertDigits(view, 0, 1, 0, 1, 0, 1);
    }

    @Test
    public void userDetailShowsAgeSexAndFlag() {
        UserDetailView view = new UserDetailView(host, null);
        User user = new User();
        // Sex 2 pairs with the female icon and badge background; sex 1 later pairs with the male
        // icon.
        user.setSex(2);
        user.setAge(23);
        view.bindUser(user, null);
        assertEquals(View.VISIBLE, view.findViewById(R.id.age_sex).getVisibility());
        assertEquals("23", textOf(view, R.id.age_view));
        assertEquals(R.mipmap.contact_ic_female, imageOf(view, R.id.sex_view));
        assertEquals(R.drawable.user_detal_sex_bg_female,
                shadowOf(view.findViewById(R.id.age_sex).getBackground()).getCreatedFromResId());
        // With no flag URL the country view stays hidden, and so does the constellation view.
        assertEquals(View.GONE, view.findViewById(R.id.country_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.constellation_view).getVisibility());

        User man = new User();
        man.setSex(1);
        // Without an age the age text is hidden, but the sex icon still shows; a flag URL shows
        // the country view.
        view.bindUser(man, "file:///flags/us.png");
        assertEquals(View.GONE, view.findViewById(R.id.age_view).getVisibility());
        assertEquals(R.mipmap.contact_ic_male, imageOf(view, R.id.sex_view));
        assertEquals(View.VISIBLE, view.findViewById(R.id.country_view).getVisibility());
    }

    @Test
    public void userDetailHidesBadgeWithoutAgeOrSex() {
        UserDetailView view = new UserDetailView(host, null);
        // No age, no sex and an empty flag URL hide the whole badge and the country view.
        view.bindUser(new User(), "");
        assertEquals(View.GONE, view.findViewById(R.id.age_sex).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.country_view).getVisibility());
    }

    @Test
    public void lureCardPlaysEachClipOnceThenShowsBusy() {
        LureVideoCardView card = new LureVideoCardView(host, null);
        host.setContentView(card);
        LureVideoView video = card.findViewById(R.id.video);
        LureCoverUsers anna = new LureCoverUsers("Anna", "http://127.0.0.1/clips/anna.mp4", "http://127.0.0.1/covers/anna.jpg");

        // setData starts the clip, marks the user as played and shows Online.
        card.setData(anna);
        idleFor(100);
        assertTrue(video.isPlaying());
        assertEquals("Anna", textOf(card, R.id.name_view));
        assertEquals("Online", textOf(card, R.id.status_view));
        assertTrue(anna.isPlayed());

        idleFor(3000); // the clip ends
        assertFalse(video.isPlaying());
        assertEquals("Busy", textOf(card, R.id.status_view));
        assertEquals(View.VISIBLE, video.getMVideoCover().getVisibility());

        card.setData(anna); // played once already: cover and busy, no playing
        idleFor(100);
        assertFalse(video.isPlaying());
        assertEquals("Busy", textOf(card, R.id.status_view));
    }

    @Test
    public void lureClipThatCannotBeOpenedDoesNotPlay() {
        LureVideoCardView card = new LureVideoCardView(host, null);
        host.setContentView(card);
        LureVideoView video = card.findViewById(R.id.video);
        // A path that cannot be opened leaves the video stopped, with its status at 4.
        card.setData(new LureCoverUsers("Mia", "/sdcard/missing.mp4", ""));
        idleFor(100);
        assertFalse(video.isPlaying());
        assertEquals(4, video.getStatus());
    }

    @Test
    public void livePreviewConnectsAndReportsItsPriceOnClick() {
        LiveFaceVideoView face = new LiveFaceVideoView(host, null);
        host.setContentView(face);
        long[] clicked = new long[2];
        // The listener receives price and room id in that order and keeps them for the click
        // check.
        face.setToVideoListener((price, roomId) -> {
            clicked[0] = price;
            clicked[1] = roomId;
            return Unit.INSTANCE;
        });
        face.updateValues(30, 9001);
        boolean[] connected = {false};
        LiveVideoView live = face.getLiveVideoView();
        live.setPlayListener(() -> connected[0] = true);

        // The connecting group shows until the play listener fires after idle time.
        live.playStream("http://127.0.0.1/live/9001.flv", null, "Anna");
        assertEquals(View.VISIBLE, live.findViewById(R.id.connecting_group).getVisibility());
        assertFalse(connected[0]);
        idleFor(100);
        assertTrue(connected[0]);
        assertEquals(View.GONE, live.findViewById(R.id.connecting_group).getVisibility());
        assertEquals("Free now", textOf(live, R.id.tv_status));
        assertEquals("30", textOf(face, R.id.tv_diamond));

        live.performClick();
        assertEquals(30, clicked[0]);
        assertEquals(9001, clicked[1]);

        // showInviting changes the label and stops the inner video.
        live.showInviting();
        assertEquals("She is inviting you", textOf(live, R.id.tv_chat_to));
        assertFalse(((LiveShowVideoView) live.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void liveInCallIsNotSwitchedToInviting() {
        LiveVideoView live = new LiveVideoView(host, null);
        live.playStream("http://127.0.0.1/live/7.flv", "http://127.0.0.1/covers/7.jpg", "Mia");
        idleFor(100);
        // Status 2 shows "In a call", and then showInviting leaves the video playing and the pause
        // group hidden.
        live.setStatus(2);
        live.showInviting();
        assertEquals("In a call", textOf(live, R.id.tv_status));
        assertEquals(View.GONE, live.findViewById(R.id.pause_group).getVisibility());
        assertTrue(((LiveShowVideoView) live.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void lurePairsTakeTurns() {
        LurePairView view = new LurePairView(host, null);
        host.setContentView(view);
        view.setData(Arrays.asList(
                new LureMatchedUser("", "", "Tom", "Anna"),
                new LureMatchedUser("", "", "Leo", "Mia")));
        // Each pair stays up for a while; after 4 s the second pair shows.
        view.startCycle();
        idleFor(10);
        assertEquals("Tom", textOf(view, R.id.one_text));
        assertEquals("Anna", textOf(view, R.id.other_text));
        idleFor(4000);
        assertEquals("Leo", textOf(view, R.id.one_text));
        // stopCycle freezes the current pair, so another 4 s changes nothing.
        view.stopCycle();
        idleFor(4000);
        assertEquals("Leo", textOf(view, R.id.one_text));
    }

    @Test
    public void profilePreviewPagesThroughTheBackgrounds() {
        UserBgPreview preview = new UserBgPreview(host, null);
        host.setContentView(preview);
        User user = new User();
        user.setBackground_img(new UserBg[]{
                new UserBg(UserBg.TYPE_IMAGE, "http://127.0.0.1/bg/1.jpg", ""),
                new UserBg(UserBg.TYPE_VIDEO, "http://127.0.0.1/bg/2.mp4", "http://127.0.0.1/bg/2.jpg")});
        // One image and one video background give two pages and a 1/2 indicator.
        preview.show(user, host.getSupportFragmentManager());
        idleFor(100);
        ViewPager pager = (ViewPager) preview.getChildAt(0);
        TextView indicator = (TextView) preview.getChildAt(1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", indicator.getText().toString());

        // Moving to page 2 updates the indicator and starts the video page.
        pager.setCurrentItem(1, false);
        idleFor(100);
        assertEquals("2/2", indicator.getText().toString());
        assertTrue(findVideo(pager).isPlaying());
    }

    /**
     * Scans only the pager's attached children, so it throws if the video page is not laid out.
     */
    private static QttVideoView findVideo(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof QttVideoView) {
                return (QttVideoView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no video page");
    }

    @Test
    public void profilePreviewFallsBackToTheDefaultAvatar() {
        UserBgPreview preview = new UserBgPreview(host, null);
        host.setContentView(preview);
        // A user with no backgrounds gets a single default-avatar page and a hidden indicator.
        preview.show(new User(), host.getSupportFragmentManager());
        idleFor(100);
        ViewPager pager = (ViewPager) preview.getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, preview.getChildAt(1).getVisibility());
        FaceImageView page = (FaceImageView) pager.getChildAt(0);
        assertEquals(R.drawable.default_avatar, shadowOf(page.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void matchCardPlaysOnlyOnTheCurrentPageWhileMatching() {
        // MatchManager is shared across tests, so visible, not scrolling and page 0 are set before
        // the card is built.
        MatchManager manager = MatchManager.getInstance();
        manager.setFragmentVisible(true);
        manager.setScrolling(false);
        manager.setCurrentPosition(0);
        MatchLureVideoCardView card = new MatchLureVideoCardView(host, null);
        host.setContentView(card);
        LureVideoView video = card.findViewById(R.id.video);
        // The card is at position 1 while 0 is current, so it prepares but does not play.
        card.setPos(1);
        card.setData(new LureCoverUsers("Anna", "http://127.0.0.1/clips/anna.mp4", ""));
        idleFor(100);
        assertTrue(card.isVideoPrepared());
        assertFalse(video.isPlaying()); // another page is current

        manager.setCurrentPosition(1);
        assertTrue(card.canAutoPlay());
        card.play();
        idleFor(100);
        assertTrue(video.isPlaying());
        // canAutoPlay turns false once the card is playing.
        assertFalse(card.canAutoPlay());

        card.pauseIfPlaying();
        assertFalse(video.isPlaying());
        // Scrolling makes the position inactive even though it is current.
        manager.setScrolling(true);
        assertFalse(card.isPosActive());

        host.setContentView(new View(host)); // the card keeps its player when it leaves the window
        assertTrue(card.isVideoPrepared());
        // Only release frees the player.
        card.release();
        assertFalse(card.isVideoPrepared());
        manager.setFragmentVisible(false);
        manager.setScrolling(false);
    }
}
