/*
 * A centred error panel inflated from web_error_view. Its reload button calls the listener given
 * to setListener and does nothing before one is set.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import vchat.common.R;

/**
 * Shown over the page when it could not load; its button asks for a reload.
 */
public class WebErrorView extends LinearLayout {

    public interface IErrorView {
        void onReload();
    }

    private IErrorView listener;

    public WebErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so that taps on the panel are consumed and do not reach the page beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.web_error_view, this, true);
        findViewById(R.id.web_error_reload).setOnClickListener(v -> {
            if (listener != null) {
                listener.onReload();
            }
        });
    }

    public void setListener(IErrorView listener) {
        this.listener = listener;
    }
}
