/*
 * Starts the app from its splash screen under Robolectric, opens the screen the splash asks for,
 * prints every visible text in that screen and saves a PNG of it. The start test runs it in order:
 * nextStarted takes the splash's started intent, skipping any without a component, and classOf
 * turns that intent into the activity class to set up. printTexts then walks the view tree depth
 * first, and the decor view is drawn into a bitmap that is written to
 * target/screenshots/start.png.
 */
package vchat.faceme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


/**
 * The program's start (README): the server replacement, then the launcher; prints the texts the screen
 * shows and saves target/screenshots/start.png. Run with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws IOException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash must have started a screen with a component, or classOf has nothing to
        // resolve.
        Intent next = nextStarted();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // The condition already holds, so this only idles the main looper once, letting posted
        // work finish before the views are read.
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError so the test fails without declaring a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            // An empty field with hint "Phone" prints as "  [Phone]"; a view with neither text nor
            // hint prints nothing.
            if (shown.isEmpty() && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
