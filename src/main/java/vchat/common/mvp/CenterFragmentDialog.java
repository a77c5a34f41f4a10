/*
 * Centres the base dialog's window, at full width unless isFullScreen returns false, with the
 * height wrapping its content.
 */
package vchat.common.mvp;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog fragment in the middle of the screen.
 */
public abstract class CenterFragmentDialog<P> extends BaseFragmentDialog<P> {

    /** Whether the dialog fills the screen's width. */
    protected boolean isFullScreen() {
        return true;
    }

    protected boolean isCancelableOutside() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        // This runs after super.onStart, so isCancelableOutside overrides the value set from
        // shouldCloseOnOutsideTouch.
        getDialog().setCanceledOnTouchOutside(isCancelableOutside());
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
