/*
 * Shows an unread count as a badge. The constructor calls setNumber(0), so a new badge starts
 * hidden, whatever text the layout gave it.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An unread badge: hidden at 0, the count up to 99, "99+" above.
 */
public class UnreadTextView extends AppCompatTextView {

    public UnreadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumber(0);
    }

    public void setNumber(int n) {
        // A negative count is treated like 0. Above 99 the text is fixed, so 150 shows "99+".
        if (n <= 0) {
            setVisibility(View.GONE);
            setText("");
        } else {
            setVisibility(View.VISIBLE);
            setText(n > 99 ? "99+" : String.valueOf(n));
        }
    }
}
