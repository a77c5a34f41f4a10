/*
 * Listens to every global layout of the activity's first content child. It compares the bottom of
 * the window's visible frame with the root view's height. When more than a quarter of that height
 * is hidden, the child's height is set to the visible bottom. Otherwise the child goes back to
 * MATCH_PARENT.
 */
package vchat.faceme.message.utily;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps a screen's bottom panel above the soft keyboard: the content is shortened by the keyboard's height.
 */
public class SoftHideKeyBoardUtil {
    private final View content;
    private int usableHeightPrevious;

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    public static void attach(Activity activity, View panelRoot) {
        new SoftHideKeyBoardUtil(activity);
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        // Unchanged heights return early, so the requestLayout below, which causes another layout
        // pass, does not repeat without end.
        if (usableHeight == usableHeightPrevious || usableHeight <= 0) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Example: on a 2000 px root, a visible bottom of 1200 hides 800, which is more than 500,
        // so the height becomes 1200. A bottom of 1900 hides only 100 and restores MATCH_PARENT.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
