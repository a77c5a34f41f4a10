/*
 * Builds a modal message dialog with two buttons. The builder collects the message, the two labels
 * and the two listeners, and build() hands the builder itself to a new dialog. onCreate runs when
 * the dialog is first shown and reads those fields then, so a builder changed after build() but
 * before the first show changes what appears.
 */
package vchat.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import vchat.common.R;

/**
 * A message with a cancel and a confirm button; either button closes it after calling its listener.
 */
public class MessageConfirmDialog extends Dialog {
    /**
     * The builder is kept as it is, not copied; onCreate is the only place its fields are read.
     */
    private final MessageConfirmDialogBuilder builder;

    /**
     * Private, so a dialog can only come from build(); the CommonDialog style sets the window's
     * look.
     */
    private MessageConfirmDialog(@NonNull Context context, MessageConfirmDialogBuilder builder) {
        super(context, R.style.CommonDialog);
        this.builder = builder;
    }

    public static MessageConfirmDialogBuilder builder() {
        return new MessageConfirmDialogBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_confirm_dialog);
        // Neither the back key nor a tap outside closes it, so only the two buttons can.
        setCancelable(false);
        ((TextView) findViewById(R.id.message)).setText(builder.message);
        TextView cancel = findViewById(R.id.cancel);
        TextView confirm = findViewById(R.id.confirm);
        cancel.setText(builder.cancelText);
        confirm.setText(builder.confirmText);
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closing; with no listener set, the button only closes the dialog.
        cancel.setOnClickListener(v -> {
            dismiss();
            if (builder.cancelListener != null) {
                builder.cancelListener.onClick(v);
            }
        });
        confirm.setOnClickListener(v -> {
            dismiss();
            if (builder.confirmListener != null) {
                builder.confirmListener.onClick(v);
            }
        });
    }

    /**
     * Every field is optional; an unset text leaves its view empty, and an unset listener just
     * closes the dialog.
     */
    public static class MessageConfirmDialogBuilder {
        private CharSequence message;
        private CharSequence cancelText;
        private CharSequence confirmText;
        private View.OnClickListener cancelListener;
        private View.OnClickListener confirmListener;

        public MessageConfirmDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageConfirmDialogBuilder setCancelText(CharSequence text) {
            cancelText = text;
            return this;
        }

        public MessageConfirmDialogBuilder setConfirmText(CharSequence text) {
            confirmText = text;
            return this;
        }

        public MessageConfirmDialogBuilder setCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public MessageConfirmDialogBuilder setConfirmListener(View.OnClickListener listener) {
            confirmListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog, and all of them share this builder.
         */
        public MessageConfirmDialog build(Context context) {
            return new MessageConfirmDialog(context, this);
        }
    }
}
