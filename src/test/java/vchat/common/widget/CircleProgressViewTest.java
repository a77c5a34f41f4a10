/*
 * Draws the progress ring into a bitmap with native graphics and samples two pixels to see which
 * parts of the ring are painted.
 */
package vchat.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import vchat.faceme.AppTestCase;

/**
 * Native graphics mode makes draw produce real pixels for getPixel to read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressViewTest extends AppTestCase {

    /** Alpha of the ring at 45° past 12 o'clock (upper right) and at 225° (lower left), on a 100 px view. */
    private int[] ringAt(float progress) {
        CircleProgressView view = new CircleProgressView(app, null);
        view.setTheme(Color.RED);
        view.layout(0, 0, 100, 100);
        view.setProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Both points sit on the ring's diagonal for a 100 px view; alpha above 128 counts as
        // painted and 0 as empty.
        return new int[]{Color.alpha(bitmap.getPixel(84, 15)), Color.alpha(bitmap.getPixel(15, 84))};
    }

    @Test
    public void ringCoversTheProgress() {
        // A quarter covers the upper right only; three quarters covers both points.
        int[] quarter = ringAt(0.25f);
        assertTrue(quarter[0] > 128);
        assertEquals(0, quarter[1]);
        int[] most = ringAt(0.75f);
        assertTrue(most[0] > 128 && most[1] > 128);
    }

    @Test
    public void progressWrapsButAWholeValueIsAFullRing() {
        // 1.25 wraps to a quarter, leaving the lower left empty, while exactly 1 draws the full
        // ring rather than wrapping to 0.
        assertEquals(0, ringAt(1.25f)[1]);
        int[] full = ringAt(1f);
        assertTrue(full[0] > 128 && full[1] > 128);
    }
}
