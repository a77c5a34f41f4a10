/*
 * Generic alert with title, message, cancel, confirm and close controls, configured through
 * chained setters and shown with showDialog. The private constructor inflates the layout right
 * away, so the view fields exist before any setter or show. onCreate runs on the first show,
 * copies the stored title, content and button texts into the views and wires the click handlers.
 * Setters called after the first show therefore do not change what is on screen. The cancelable
 * flag of showDialog also decides whether cancel and close are shown and whether confirm closes
 * the dialog.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;

import javax.annotation.Nullable;

import vchat.common.R;

public class CommonDialog extends AppCompatDialog {
    protected TextView contentView;
    private TextView titleView;
    protected TextView cancelView;
    protected TextView confirmView;
    protected AppCompatImageView closeView;
    /**
     * Empty rather than null, so onCreate sets an empty title when none was given.
     */
    private String title = "";
    private String content = "";
    /**
     * A null or empty value keeps the text already in the layout.
     */
    private String cancelText;
    private String confirmText;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    /**
     * Copied from the cancelable argument of showDialog. False hides cancel and close and stops
     * confirm from dismissing.
     */
    private boolean showButtons = true;

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialogTheme);
    }

    private void initViews() {
        setContentView(R.layout.common_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        closeView = (AppCompatImageView) findViewById(R.id.iv_close);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    public CommonDialog setCancelButton(@Nullable String cancelText, @Nullable CancelListener listener) {
        this.cancelText = cancelText;
        this.cancelListener = listener;
        return this;
    }

    public CommonDialog setConfirmButton(@Nullable String confirmText, ConfirmListener listener) {
        this.confirmText = confirmText;
        this.confirmListener = listener;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Takes a String, so it overloads rather than overrides the dialog's CharSequence setTitle. It
     * only stores the text for onCreate.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void showDialog(boolean canceledOnTouchOutside, boolean cancelable) {
        showButtons = cancelable;
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView.setText(content);
        titleView.setText(title);
        closeView.setOnClickListener(view -> dismiss());
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        cancelView.setOnClickListener(view -> {
            if (cancelListener != null) {
                // The listener runs before dismiss, and dismiss happens whether or not a listener
                // is set.
                cancelListener.cancel();
            }
            dismiss();
        });
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            // With a confirm listener, the dialog stays open and the listener must dismiss it.
            // After a non-cancelable showDialog, confirm never dismisses, so the dialog stays up
            // until code closes it.
            if (showButtons && confirmListener == null) {
                dismiss();
            }
        });
        if (!showButtons) {
            cancelView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the window is resized after the first layout pass only and not
                // on every later one.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        });
        // Called last, after the views have been set up from the stored fields.
        super.onCreate(savedInstanceState);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void cancel();
    }

    private CommonDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }
}
