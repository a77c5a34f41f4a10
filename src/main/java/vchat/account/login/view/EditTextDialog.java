/*
 * A dialog that sits at the bottom of the screen, with one EditText, a close button, and a done
 * button whose listener the caller sets. Subclasses pass another layout, which must hold the
 * edit_text and close_dialog ids, plus done if setDoneListener is used.
 */
package vchat.account.login.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import vchat.account.R;

/**
 * Bottom dialog to edit the nickname. Its views exist once showDialog has run.
 */
public class EditTextDialog extends AppCompatDialog {
    private final int layoutId;
    private EditText editText;

    public EditTextDialog(Context context) {
        this(context, R.layout.dialog_edit_text);
    }

    /**
     * Subclasses such as EditProfileDialog use this constructor to swap the layout; the theme
     * stays CommonBottomDialogTheme.
     */
    protected EditTextDialog(Context context, int layoutId) {
        super(context, R.style.CommonBottomDialogTheme);
        this.layoutId = layoutId;
    }

    public EditTextDialog showDialog(boolean canceledOnTouchOutside, boolean cancelable) {
        // show runs onCreate the first time, so the cancel settings are applied after the views
        // exist.
        super.show();
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        return this;
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setDoneListener(View.OnClickListener listener) {
        // Looks up done on each call, so it too needs onCreate to have run first.
        findViewById(R.id.done).setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        editText = findViewById(R.id.edit_text);
        findViewById(R.id.close_dialog).setOnClickListener(v -> dismiss());
        // Pins the window to the bottom, at full width and as tall as its content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
