/*
 * Builds a tips dialog from the tip_dialog_vertical layout, whose OK and cancel controls are
 * DialogBtnView buttons that can be styled. TipsDialogBuilder collects text, icon, background,
 * text size and color for each button, visibility flags and three listeners, and build applies
 * them to a new dialog. Unlike the other tips dialogs, the close icon has its own listener, both
 * icon and cancel button can be shown together, OK can be hidden, and an outside touch can be
 * allowed to cancel. A DialogBtnListener that returns true keeps the dialog open; otherwise OK
 * dismisses, and cancel or close cancels.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;
import vchat.common.widget.DialogBtnView;

public class VerticalTipsDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private DialogBtnView okButton;
    private DialogBtnView cancelButton;
    private DialogBtnListener<VerticalTipsDialog> okListener;
    private DialogBtnListener<VerticalTipsDialog> cancelListener;
    /**
     * Handles only the close icon; cancelListener is not consulted when the icon is tapped.
     */
    private DialogBtnListener<VerticalTipsDialog> closeListener;
    private View closeView;


    public VerticalTipsDialog(Context context) {
        super(context);
        // Views are found in the constructor so build can style them right away.
        initViews();
    }

    public static TipsDialogBuilder builder() {
        return new TipsDialogBuilder();
    }

    /**
     * Returning true from cancelListener keeps the dialog open; false or no listener cancels it.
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

    /**
     * Same rule as onCancelClicked, but for the close icon and closeListener.
     */
    private void onCloseClicked(View view) {
        if (closeListener != null) {
            if (!closeListener.onClick(this, view)) {
                this.cancel();
            }
        } else {
            this.cancel();
        }
    }

    private void initViews() {
        setContentView(R.layout.tip_dialog_vertical);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);
        // OK is wired only if the layout has it; its fallback is dismiss(), not cancel(), so a
        // cancel listener set on the dialog does not fire.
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
        // The close icon goes to onCloseClicked, so callers can react to it apart from the cancel
        // button.
        closeView.setOnClickListener(this::onCloseClicked);
    }

    public static class TipsDialogBuilder {
        private CharSequence title;
        private CharSequence content;
        private CharSequence okText;
        /**
         * -1 means unset; build then leaves the button's own icon or background alone.
         */
        @DrawableRes
        private int okIcon = -1;
        @DrawableRes
        private int okBackground = -1;
        @DrawableRes
        private int cancelBackground = -1;
        /**
         * Both sizes start at 16, so build always sets a size unless -1 is passed.
         */
        private int okTextSize = 16;
        private int cancelTextSize = 16;
        @ColorInt
        private int okTextColor = -1;
        @ColorInt
        private int cancelTextColor = -1;
        private CharSequence cancelText;
        private boolean showCancel = true;
        /**
         * Only takes effect when the cancel button is shown with text; otherwise the icon follows
         * showCancel and cancelText alone.
         */
        private boolean showCloseIcon = false;
        private boolean showOk = true;
        private boolean cancelOnTouchOutside = false;
        private DialogBtnListener okListener;
        private DialogBtnListener cancelListener;
        private DialogBtnListener closeListener;

        /**
         * Defaults come from the app context, so a title, OK label and cancel label exist unless
         * overridden.
         */
        TipsDialogBuilder() {
            this.title = KlCore.getContext().getString(R.string.tips);
            this.okText = KlCore.getContext().getString(R.string.dialog_ok);
            this.cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        }

        public TipsDialogBuilder setCancelBackground(@DrawableRes int cancelBackground) {
            this.cancelBackground = cancelBackground;
            return this;
        }

        /**
         * Returning true from this listener keeps the dialog open after a cancel click.
         */
        public TipsDialogBuilder setCancelListener(DialogBtnListener<VerticalTipsDialog> cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public TipsDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public TipsDialogBuilder setCancelTextColor(@ColorInt int color) {
            this.cancelTextColor = color;
            return this;
        }

        public TipsDialogBuilder setCancelTextSize(@ColorInt int textSize) {
            this.cancelTextSize = textSize;
            return this;
        }

        /**
         * Set this to tell a close-icon tap apart from a cancel-button tap.
         */
        public TipsDialogBuilder setCloseListener(DialogBtnListener<VerticalTipsDialog> closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public TipsDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public TipsDialogBuilder setOkBackground(@DrawableRes int okBackground) {
            this.okBackground = okBackground;
            return this;
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<VerticalTipsDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        /**
         * false hides both the cancel button and the close icon, whatever showCloseIcon says.
         */
        public TipsDialogBuilder setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public TipsDialogBuilder setShowCloseIcon(boolean showCloseIcon) {
            this.showCloseIcon = showCloseIcon;
            return this;
        }

        /**
         * Hides the OK button without touching its text or listener.
         */
        public TipsDialogBuilder setShowOkButton(boolean showOk) {
            this.showOk = showOk;
            return this;
        }

        /**
         * Passed to setCanceledOnTouchOutside in build, as described there.
         */
        public TipsDialogBuilder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            this.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        /**
         * Looked up at call time through the app context, not the context given to build.
         */
        public TipsDialogBuilder setTitleRes(@StringRes int resId) {
            this.title = KlCore.getContext().getString(resId);
            return this;
        }

        public TipsDialogBuilder setContentRes(@StringRes int resId) {
            this.content = KlCore.getContext().getString(resId);
            return this;
        }


        /**
         * Handed to DialogBtnView.setBtnIcon only when set to something other than -1.
         */
        public TipsDialogBuilder setOkIcon(@DrawableRes int resId) {
            this.okIcon = resId;
            return this;
        }

        public TipsDialogBuilder setOkTextRes(@StringRes int resId) {
            this.okText = KlCore.getContext().getString(resId);
            return this;
        }

        public TipsDialogBuilder setOkTextColor(@ColorInt int color) {
            this.okTextColor = color;
            return this;
        }

        /**
         * Passing -1 makes build skip the size call and keep the button's own size.
         */
        public TipsDialogBuilder setOkTextSize(int textSize) {
            this.okTextSize = textSize;
            return this;
        }

        /**
         * Unlike TipsDialog, a null title only hides the title view; the content color stays as it
         * is.
         */
        public VerticalTipsDialog build(Context context) {
            VerticalTipsDialog dialog = new VerticalTipsDialog(context);
            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                dialog.titleView.setText(title);
            }
            dialog.contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
            if (content != null) {
                dialog.contentView.setText(content);
            }
            // An empty okText keeps the button's own label.
            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setBtnText(okText);
            }
            // Visibility follows showOk alone, so an OK button whose text was never set still
            // shows when showOk is true.
            dialog.okButton.setVisibility(showOk ? View.VISIBLE : View.GONE);
            if (okIcon != -1) {
                dialog.okButton.setBtnIcon(okIcon);
            }
            if (okBackground != -1) {
                dialog.okButton.setBtnBackground(okBackground);
            }

            if (okTextSize != -1) {
                dialog.okButton.setBtnTextSize(okTextSize);
            }
            // The color goes to the button even when it was never set, so the default value is
            // applied too.
            dialog.okButton.setBtnTextColor(okTextColor);

            // Cancel styling (size, color, background) is applied only in this branch, so it is
            // skipped when cancel is hidden.
            if (showCancel) {
                // An empty cancelText puts the close icon in place of the cancel button.
                if (TextUtils.isEmpty(cancelText)) {
                    dialog.closeView.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                } else {
                    // With cancel text, the icon shows only when showCloseIcon is set, so e.g.
                    // cancelText "No" with showCloseIcon true shows both.
                    if (showCloseIcon) {
                        dialog.closeView.setVisibility(View.VISIBLE);
                    } else {
                        dialog.closeView.setVisibility(View.GONE);
                    }
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setBtnText(cancelText);
                }
                if (cancelTextSize != -1) {
                    dialog.cancelButton.setBtnTextSize(cancelTextSize);
                }
                dialog.cancelButton.setBtnTextColor(cancelTextColor);
                if (cancelBackground != -1) {
                    dialog.cancelButton.setBtnBackground(cancelBackground);
                }
            } else {
                dialog.closeView.setVisibility(View.GONE);
                dialog.cancelButton.setVisibility(View.GONE);
            }
            // Copied at build time; later changes to the builder do not reach this dialog.
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            dialog.closeListener = closeListener;
            // Back press and outside touch are disabled unless cancelOnTouchOutside is set, which
            // lets both cancel the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return dialog;
        }
    }
}
