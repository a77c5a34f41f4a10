package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import vchat.common.R;

/**
 * The "watch an ad" button: a title, the count of ads left, and a loading state while the ad loads, in which
 * it takes no touches.
 */
public class AdGetFreeView extends FrameLayout {
    private final TextView titleView;
    private final TextView countView;
    private final View loadingView;

    public AdGetFreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_ad_get_free, this);
        titleView = findViewById(R.id.tv_title);
        countView = findViewById(R.id.count);
        loadingView = findViewById(R.id.loading);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** A count of 0 or less hides the count. */
    public void setLeftCount(int count) {
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countView.setText(String.valueOf(count));
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        setEnabled(true);
    }
}
