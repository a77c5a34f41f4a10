package vchat.common.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a list row gives a native ad to draw its view in.
 */
public class AdapterViewContentView extends FrameLayout {

    public AdapterViewContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
