/*
 * Shows a dialog with a title, optional content text, optional single title and optional edit
 * field, configured through FaceDialogBuilder. The constructor applies the common_dialog style,
 * inflates common_face_dialog and wires the ok and cancel buttons. build then fills the
 * package-private view fields and stores the listeners in the package-private listener fields,
 * which the click handlers read only when tapped. Both buttons run their listener first and then
 * always dismiss, so a listener cannot keep the dialog open. Empty strings leave the layout's own
 * texts and visibility in place.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

public class FaceCommonDialog extends AppCompatDialog {
    public static FaceDialogBuilder builder(){
        return new FaceDialogBuilder();
    }

    /**
     * Called by the cancel button, just before the dialog dismisses.
     */
    public interface OnCancelListener {
        void onCancel(FaceCommonDialog dialog, View view);
    }

    /**
     * Called by the ok button, just before the dialog dismisses.
     */
    public interface OnOkListener {
        void onOk(FaceCommonDialog dialog, View view);
    }

    public static class FaceDialogBuilder {
        private String okText, cancelText, title, content, titleOne;
        private OnCancelListener cancelListener;
        private OnOkListener okListener;
        /**
         * hideCancel removes the cancel button, and showEdit swaps the content text for the edit
         * field.
         */
        private boolean hideCancel = false;
        private boolean showEdit = false;
        /**
         * Starts true and build passes it to setCanceledOnTouchOutside, so touches outside the
         * dialog close it.
         */
        private boolean cancelableOutside = true;

        public FaceDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public FaceDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public FaceDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public FaceDialogBuilder setShowEdit(boolean showEdit) {
            this.showEdit = showEdit;
            return this;
        }

        public FaceDialogBuilder setHideCancel(boolean hideCancel) {
            this.hideCancel = hideCancel;
            return this;
        }

        public FaceDialogBuilder setOkListener(OnOkListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public FaceDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Empty checks use ARouter's TextUtils.isEmpty, which treats null and "" alike and leaves
         * the layout defaults for those values.
         */
        public FaceCommonDialog build(Context context) {
            FaceCommonDialog dialog = new FaceCommonDialog(context);
            if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(title)) {
                dialog.titleView.setText(title);
            }
            // The content view is made visible only for non-empty content. Otherwise its
            // visibility from the layout applies.
            if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(content)) {
                dialog.contentView.setVisibility(View.VISIBLE);
                dialog.contentView.setText(content);
            }
            // A non-empty titleOne replaces the two-part header (twoLayout) with the single
            // titleOneView.
            if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(titleOne)) {
                dialog.twoLayout.setVisibility(View.GONE);
                dialog.titleOneView.setVisibility(View.VISIBLE);
                dialog.titleOneView.setText(titleOne);
            }
            // This runs after the content step, so showEdit hides contentView even when content
            // was set.
            if (showEdit){
                dialog.editText.setVisibility(View.VISIBLE);
                dialog.contentView.setVisibility(View.GONE);
            }
            if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(okText)) {
                dialog.okButton.setText(okText);
            }
            if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty(cancelText)) {
                dialog.cancelButton.setText(cancelText);
            }
            // The null checks leave the dialog's listener fields unset. The click handlers then
            // only dismiss.
            if (okListener != null) {
                dialog.okListener = okListener;
            }
            if (cancelListener != null) {
                dialog.cancelListener = cancelListener;
            }
            if (hideCancel) {
                dialog.cancelButton.setVisibility(View.GONE);
            }
            dialog.setCanceledOnTouchOutside(cancelableOutside);

            return dialog;
        }
    }

    public FaceCommonDialog(Context context) {
        super(context, R.style.common_dialog);
        initViews();
    }

    /**
     * Package-private so the builder can fill them. Set by initViews from the constructor.
     */
    TextView titleView, okButton, cancelButton, contentView, titleOneView;
    View twoLayout;
    EditText editText;

    private void initViews() {
        setContentView(R.layout.common_face_dialog);
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.content);
        titleOneView = findViewById(R.id.title_one);
        twoLayout = findViewById(R.id.two_layout);
        editText = findViewById(R.id.edit);
        okButton = findViewById(R.id.btn_ok);
        // If the layout has no such button, no handler is attached.
        if (okButton != null) {
            okButton.setOnClickListener(view -> {
                if (okListener != null) {
                    okListener.onOk(FaceCommonDialog.this, view);
                }
                dismiss();
            });
        }
        cancelButton = findViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> {
                if (cancelListener != null) {
                    cancelListener.onCancel(FaceCommonDialog.this, view);
                }
                dismiss();
            });
        }
    }

    FaceCommonDialog.OnCancelListener cancelListener;
    FaceCommonDialog.OnOkListener okListener;
}
