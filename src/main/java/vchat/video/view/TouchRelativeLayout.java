package vchat.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The call screen's control panel; a tap on it outside its buttons reaches its click listener.
 */
public class TouchRelativeLayout extends RelativeLayout {

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
