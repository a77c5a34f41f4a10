/*
 * Tests three video-module views on their own, without a screen: a timed fake video, a normal
 * video player, and a text view with sized compound drawables. The video tests pass callbacks that
 * count into calls. They move the main looper's clock forward with idle so that playback and
 * timers run.
 */
package vchat.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import vchat.faceme.AppTestCase;
import vchat.video.date.FakeVideoView;
import vchat.video.date.NormalVideoView;
import vchat.video.view.TextImageView;

public class VideoViewsTest extends AppTestCase {
    /**
     * Each slot counts one kind of callback; JUnit builds a new instance for each test, so the
     * counts start at zero.
     */
    private final int[] calls = new int[2];

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fakeVideoEndsOnceTheSecondsAfterItsFirstFrame() {
        // With 1 as the seconds argument, the callback counting into calls[1] has run by 500 ms.
        // The one counting into calls[0] runs only after more time passes, and once in total.
        new FakeVideoView(app, "http://videos/a.mp4", 1, () -> { calls[0]++; return null; }, () -> { calls[1]++; return null; });
        idle(500);
        assertEquals(1, calls[1]);
        assertEquals(0, calls[0]);
        idle(10_000);
        assertEquals(1, calls[0]);
    }

    @Test
    public void mainVideoFinishesOnCompletionOnlyNotOnError() {
        // The first view counts completion into calls[1] and its other callback into calls[0]. The
        // second view's callback adds 10, so a final calls[0] of 1 shows it never ran for the
        // missing file.
        new NormalVideoView(app, "http://videos/a.mp4", () -> { calls[1]++; return null; }, () -> { calls[0]++; return null; });
        new NormalVideoView(app, "/no/such/file.mp4", () -> null, () -> { calls[0] += 10; return null; });
        idle(10_000);
        assertEquals(1, calls[1]);
        assertEquals(1, calls[0]);
    }

    @Test
    public void compoundDrawableTakesTheGivenWidthAndKeepsItsRatio() {
        // The left drawable is given a 32px width and the top one no width. The top keeps its own
        // 64 by 64 size, while the left is scaled to 32 by 32, the same ratio.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.drawableLeft, "@drawable/call_icon_button")
                .addAttribute(R.attr.drawableLeftWidth, "32px")
                .addAttribute(android.R.attr.drawableTop, "@drawable/call_icon_button").build();
        TextImageView view = new TextImageView(app, attrs);
        Rect bounds = view.getCompoundDrawables()[0].getBounds();
        assertEquals(new Rect(0, 0, 32, 32), bounds);
        assertEquals("the text makes room for the given width", 32, view.getCompoundPaddingLeft());
        assertEquals("no size given", new Rect(0, 0, 64, 64), view.getCompoundDrawables()[1].getBounds());
    }
}
