/*
 * Builds a text-entry dialog on BaseDialog through EditDialogBuilder, which collects the title,
 * hint, content, button texts, checkbox label, length limit and button listeners. The EditDialog
 * constructor inflates edit_dialog and looks up every view in initViews. Only then does build
 * write the collected values into those views, so build always works on a fully wired dialog. The
 * ok handler and the cancel or close handler call their DialogBtnListener and close the dialog
 * unless the listener returns true. Callers read the result through getContentText and isChecked.
 * Built dialogs cannot be closed by back press or outside touches.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.kevin.core.app.KlCore;

import vchat.common.R;

public class EditDialog extends BaseDialog {
    private TextView titleView, okButton, cancelButton, countView;
    private EditText contentView;
    private View closeButton;
    private View checkBox;
    private ViewGroup paddingView;
    private TextView checkBoxText;
    /**
     * Set only by build, and either may be null. A null listener means its button simply closes
     * the dialog.
     */
    private DialogBtnListener<EditDialog> okListener, cancelListener;

    public EditDialog(Context context) {
        super(context);
        initViews();
    }

    public static EditDialogBuilder builder() {
        return new EditDialogBuilder();
    }

    public static class EditDialogBuilder {
        /**
         * Defaults to the R.string.tips text. Setting null hides the title view entirely.
         */
        private CharSequence title = KlCore.getContext().getString(R.string.tips);
        private CharSequence content, okText, cancelText, checkBoxText = null, hint;
        private DialogBtnListener okListener, cancelListener;
        private boolean showCancel = true;
        /**
         * -1 means no limit. build hides the counter and adds no filter for any value of 0 or
         * below.
         */
        private int maxLength = -1;

        /**
         * Package-private, so callers get a builder through EditDialog.builder(). The ok and
         * cancel labels default to strings from the KlCore context.
         */
        EditDialogBuilder() {
            okText = KlCore.getContext().getString(R.string.dialog_ok);
            cancelText = KlCore.getContext().getString(R.string.dialog_cancel);
        }

        /**
         * Each call creates and fills a new dialog. The builder's values are only read, so the
         * same builder can build again.
         */
        public EditDialog build(Context context) {
            EditDialog dialog = new EditDialog(context);

            dialog.titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (title != null) {
                dialog.titleView.setText(title);
            }
            if (hint != null){
                dialog.contentView.setHint(hint);
            }
            // With a positive limit, the counter shows length and limit after each edit; for
            // example, 7 characters with a limit of 20 pass (7, 20) to edit_dialog_limit_count.
            if (maxLength > 0){
                dialog.countView.setVisibility(View.VISIBLE);
                dialog.contentView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                // The watcher is added before the content is set below, so a non-null content
                // fills the counter right away. Otherwise the counter keeps its layout text until
                // the first edit.
                dialog.contentView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dialog.countView.setText(KlCore.getContext().getString(R.string.edit_dialog_limit_count, s.length(), maxLength));
                    }
                });
            }else{
                dialog.countView.setVisibility(View.GONE);
            }
            if (content != null) {
                dialog.contentView.setText(content);
                // Puts the caret at the end of the preset content.
                dialog.contentView.setSelection(dialog.contentView.getText().toString().length());
            }

            // An empty okText keeps the label defined in the layout.
            if (!TextUtils.isEmpty(okText)) {
                dialog.okButton.setText(okText);
            }
            // Showing cancel with an empty cancelText swaps in the close icon. When showCancel is
            // false, both the icon and the button are hidden.
            if (showCancel) {
                if (TextUtils.isEmpty(cancelText)) {
                    dialog.closeButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setVisibility(View.GONE);
                } else {
                    dialog.closeButton.setVisibility(View.GONE);
                    dialog.cancelButton.setVisibility(View.VISIBLE);
                    dialog.cancelButton.setText(cancelText);
                }
            } else {
                dialog.closeButton.setVisibility(View.GONE);
                dialog.cancelButton.setVisibility(View.GONE);
            }

            // When a checkbox label is given, the checkbox appears already selected. paddingView
            // loses its bottom padding and keeps its other three sides.
            if (TextUtils.isEmpty(checkBoxText)) {
                dialog.checkBox.setVisibility(View.GONE);
            } else {
                dialog.checkBox.setVisibility(View.VISIBLE);
                dialog.checkBoxText.setText(checkBoxText);
                dialog.checkBox.setSelected(true);
                int top = dialog.paddingView.getPaddingTop();
                int left = dialog.paddingView.getPaddingLeft();
                int right = dialog.paddingView.getPaddingRight();
                dialog.paddingView.setPadding(left, top, right, 0);
            }
            dialog.okListener = okListener;
            dialog.cancelListener = cancelListener;

            // Neither outside touches nor back press close the dialog, so only the buttons do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public EditDialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public EditDialogBuilder setCheckBoxText(@StringRes int textRes) {
            this.checkBoxText = KlCore.getContext().getString(textRes);
            return this;
        }

        public EditDialogBuilder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }


        public EditDialogBuilder setMaxLength(int maxLength){
            this.maxLength = maxLength;
            return this;
        }

        public EditDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }


        public EditDialogBuilder setOkText(@StringRes int textRes) {
            this.okText = KlCore.getContext().getString(textRes);
            return this;
        }

        public EditDialogBuilder setOkListener(DialogBtnListener<EditDialog> okListener) {
            this.okListener = okListener;
            return this;
        }

        public EditDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Runs from the constructor, so every view field is set before the builder uses it.
     */
    private void initViews() {
        setContentView(R.layout.edit_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        okButton = findViewById(R.id.btn_ok);
        countView = findViewById(R.id.count);
        checkBox = findViewById(R.id.checkbox);
        paddingView = findViewById(R.id.padding_view);
        checkBoxText = findViewById(R.id.checkbox_text);
        closeButton = findViewById(R.id.iv_close);

        Window window = getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be shown when the dialog appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        if (okButton != null) {
            okButton.setOnClickListener(view -> {
                if (okListener != null) {
                    // A listener that returns true keeps the dialog open; false or no listener
                    // dismisses it.
                    if (!okListener.onClick(EditDialog.this, view)) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            });
        }
        // Each tap flips the selected state, which isChecked reports.
        checkBox.setOnClickListener(view -> checkBox.setSelected(!checkBox.isSelected()));
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(view -> {
            onCancelClicked(view);
        });
        closeButton.setOnClickListener(view -> {
            onCancelClicked(view);
        });
    }

    /**
     * Shared by the cancel button and the close icon. It uses cancel() rather than dismiss(), so a
     * dialog OnCancelListener also runs when nothing keeps the dialog open.
     */
    private void onCancelClicked(View view) {
        if (cancelListener != null) {
            if (!cancelListener.onClick(EditDialog.this, view)) {
                cancel();
            }
        } else {
            cancel();
        }
    }

    /**
     * Returns the EditText's current Editable rather than a String, or null if the view was not
     * found.
     */
    public CharSequence getContentText(){
        if (contentView != null){
            return contentView.getText();
        }
        return null;
    }

    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isSelected();
        } else {
            return false;
        }
    }
}
