/*
 * Wraps a FaceToolbar that fills the frame and hands it out through getToolbar for callers to
 * configure.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.innotech.deercommon.ui.FaceToolbar;

/**
 * A screen's title bar: a FaceToolbar filling it.
 */
public class ContactTitleBar extends FrameLayout {
    private final FaceToolbar toolbar;

    public ContactTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built with null attributes, so XML attributes on this view are not passed to the
        // toolbar.
        toolbar = new FaceToolbar(context, null);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FaceToolbar getToolbar() {
        return toolbar;
    }
}
