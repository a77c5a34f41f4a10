package vchat.account.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The place on a screen where an inline picker is shown.
 */
public class ContainerView extends FrameLayout {

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
