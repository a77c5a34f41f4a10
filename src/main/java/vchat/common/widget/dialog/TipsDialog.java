/*
 * Builds a general tips dialog from the tip_dialog layout: an optional title and message, an OK
 * button, and either a labelled cancel button or a close icon. TipsDialogBuilder holds the text,
 * visibility and listeners, with string-resource setters that resolve text at once, and build
 * writes them straight into the views of a new dialog. On a click, a DialogBtnListener that
 * returns true keeps the dialog open; otherwise OK dismisses and cancel or close cancels. Back
 * press and outside touches never close it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class TipsDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private DialogBtnListener<TipsDialog> okListener;
    private DialogBtnListener<TipsDialog> cancelListener;
    private View closeView;


    public TipsDialog(Context context) {
        super(context);
        // Views are bound here so that build can set them right after construction.
        initViews();
    }

    public static TipsDialogBuilder builder() {
        return new TipsDialogBuilder();
    }

    /**
     * Cancel button and close icon both land here; returning false, or having no listener,
     * cancels, which also fires any cancel listener set on the dialog itself.
     */
    private void onCancelClicked(View view) {
        if (cancelListener != null) {
            if (!cancelListener.onClick(this, view)) {
                this.cancel();
            }
        } else {
            this.cancel();
        }
    }

    private void initViews() {
        setContentView(R.layout.tip_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);
        // OK is wired only if the layout has it, while cancel and close are wired without a check.
        if (okButton != null) {
            okButton.setOnClickListener(v -> {
                if (okListener != null) {
                    if (!okListener.onClick(this, v)) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            });
        }
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        closeView.setOnClickListener(v -> onCancelClicked(v));
    }

    public static class TipsDialogBuilder {
        private CharSequence title;
        private CharSequence content;
        private CharSequence okText;
        private CharSequence cancelText;
        private boolean showCancel = true;
        private DialogBtnListener okListener;
        private DialogBtnListener cancelListener;

        /**
         * Default title and button labels come from the app context, so the title is shown unless
         * it is set to null.
         */
        TipsDialogBuilder() {
            this.title = KlCore.getContext().getString(R.string.tips);
            this.okText = KlCore.getContext().getString(R.string.dialog_ok);
            this.cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        }

        /**
         * A listener that returns true keeps the dialog open, e.g. to validate before closing.
         */
        public TipsDialogBuilder setCancelListener(DialogBtnListener<TipsDialog> cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public TipsDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<TipsDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        /**
         * false hides both the cancel button and the close icon, leaving OK as the only way out.
         */
        public TipsDialogBuilder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public TipsDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Resource setters look the string up at call time through the app context rather than the
         * context later given to build.
         */
        public TipsDialogBuilder setTitleRes(@StringRes int resId) {
            this.title = KlCore.getContext().getString(resId);
            return this;
        }

        public TipsDialogBuilder setContentRes(@StringRes int resId) {
            this.content = KlCore.getContext().getString(resId);
            return this;
        }


        public TipsDialogBuilder setCancelTextRes(@StringRes int resId) {
            this.cancelText = KlCore.getContext().getString(resId);
            return this;
        }

        /**
         * An empty value here makes build show the close icon instead of the cancel button.
         */
        public TipsDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public TipsDialogBuilder setOkTextRes(@StringRes int resId) {
            this.okText = KlCore.getContext().getString(resId);
            return this;
        }

        public TipsDialogBuilder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        /**
         * The context passed here creates the dialog and supplies the title color used when there
         * is no title.
         */
        public TipsDialog build(Context context) {
            TipsDialog dialog = new TipsDialog(context);
            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                dialog.titleView.setText(title);
            } else {
                // Without a title the content takes the title color, so a lone message reads as
                // the heading.
                dialog.contentView.setTextColor(context.getResources().getColor(R.color.common_text_color_dialog_title));
            }
            dialog.contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
            if (content != null) {
                dialog.contentView.setText(content);
            }
            // An empty okText leaves the layout's own label on the button.
            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setText(okText);
            }
            // Exactly one of the cancel button and the close icon is shown when showCancel is
            // true, and neither when it is false.
            if (showCancel) {
                if (TextUtils.isEmpty(cancelText)) {
                    dialog.closeView.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                } else {
                    dialog.closeView.setVisibility(View.GONE);
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setText(cancelText);
                }
            } else {
                dialog.closeView.setVisibility(View.GONE);
                dialog.cancelButton.setVisibility(View.GONE);
            }
            // Listeners are copied at build time; later builder calls do not reach this dialog.
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            // Neither back press nor an outside touch closes the dialog, so the buttons decide how
            // it ends.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
