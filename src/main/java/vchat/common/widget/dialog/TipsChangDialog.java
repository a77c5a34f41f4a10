/*
 * Builds a tips dialog from the tip_change_dialog layout with a title, a message, an OK button and
 * either a cancel button or a close icon. TipsDialogBuilder gathers text and listeners, then build
 * creates the dialog, sets the visibility and text of its views directly and hands over the
 * listeners. Clicks go through DialogBtnListener: a listener that returns true keeps the dialog
 * open, and otherwise OK dismisses and cancel or close cancels. The dialog cannot be closed by
 * back press or an outside touch.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class TipsChangDialog extends BaseDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private DialogBtnListener<TipsChangDialog> okListener;
    private DialogBtnListener<TipsChangDialog> cancelListener;
    private View closeView;


    public TipsChangDialog(Context context) {
        super(context);
        // Views are found and wired in the constructor, so build can reach titleView and the
        // others right after new.
        initViews();
    }

    public static TipsDialogBuilder builder(){
        return new TipsDialogBuilder();
    }

    /**
     * Shared by the cancel button and the close icon; cancel(), unlike dismiss(), also fires the
     * dialog's own cancel listener before closing.
     */
    private void onCancelClicked(View view){
        if (cancelListener != null){
            if (!cancelListener.onClick(this, view)){
                this.cancel();
            }
        } else {
            this.cancel();
        }
    }

    private void initViews(){
        setContentView(R.layout.tip_change_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        closeView = findViewById(R.id.iv_close);
        // OK follows the same rule as cancel, but closes with dismiss(), so a cancel listener set
        // on the dialog is not fired.
        if (okButton != null){
            okButton.setOnClickListener(v -> {
                if (okListener != null){
                    if (!okListener.onClick(this, v)){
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

    public static class TipsDialogBuilder{
        private CharSequence title;
        private CharSequence content;
        private CharSequence okText;
        private CharSequence cancelText;
        private boolean showCancel = true;
        private DialogBtnListener okListener;
        private DialogBtnListener cancelListener;

        /**
         * Defaults are resolved from the app context, so a title is shown unless setTitle(null) is
         * called.
         */
        TipsDialogBuilder(){
            this.title = KlCore.getContext().getString(R.string.tips);
            this.okText = KlCore.getContext().getString(R.string.dialog_ok);
            this.cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<TipsChangDialog> okListener) {
            this.okListener = okListener;
            return this;
        }


        public TipsDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TipsDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public TipsChangDialog build(Context context){
            TipsChangDialog dialog = new TipsChangDialog(context);
            // A null title hides the title view and gives the content text the title color
            // instead.
            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null){
                dialog.titleView.setText(title);
            } else {
                dialog.contentView.setTextColor(context.getResources().getColor(R.color.common_text_color_dialog_title));
            }
            dialog.contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
            if (content != null){
                dialog.contentView.setText(content);
            }
            // An empty or null okText keeps whatever text the layout gives the button.
            if (!TextUtils.isEmpty(okText)){
                dialog.okButton.setText(okText);
            }
            // With cancel shown, an empty cancelText swaps the cancel button for the close icon;
            // otherwise the labelled button is shown and the icon is hidden.
            if (showCancel){
                if (TextUtils.isEmpty(cancelText)){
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
            // Listeners are copied when build runs, so changing the builder afterwards does not
            // affect a dialog already built.
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;
            // With both off, only the buttons or the close icon can close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
