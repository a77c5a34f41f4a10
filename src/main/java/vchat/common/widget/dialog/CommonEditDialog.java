/*
 * Lets the user edit one piece of text in a full-width dialog with a title and starting content,
 * and hands the trimmed result to a ConfirmListener. The constructor only stores the values.
 * onCreate, which runs when the dialog is first shown, binds them to the common_edit_dialog
 * layout. A TextWatcher passes every change through CommonStringUtils.filterText and puts the
 * caret back where the user left it. The shared updating flag keeps the watcher's own rewrites
 * from moving that remembered caret. The close icon and cancel button both dismiss, and confirm
 * dismisses only when the trimmed text is not empty.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;
import vchat.common.util.CommonStringUtils;

public class CommonEditDialog extends AppCompatDialog {
    private EditText editText;
    private String title;
    private String content;
    private int maxLength;
    private int maxLines;
    /**
     * Caret index after the user's last edit: onTextChanged sets it, and afterTextChanged clamps
     * it to the filtered length before applying it.
     */
    private int cursorPosition;
    /**
     * True while afterTextChanged rewrites the text, so the onTextChanged calls caused by that
     * setText leave cursorPosition alone.
     */
    private boolean updating;
    private ConfirmListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_edit_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(title);
        editText = findViewById(R.id.et);
        editText.setText(content);
        // The caret starts at the end of the initial content; for example "hello" gives 5.
        cursorPosition = content.length();
        findViewById(R.id.iv_close).setOnClickListener((v) -> {
            dismiss();
        });
        // A maxLength of 0 or below adds no LengthFilter, but the value is still passed to
        // filterText on every change.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // A value of 1 or less makes the field single-line; anything larger caps the visible
        // lines.
        if (maxLines <= 1) {
            editText.setSingleLine();
        } else {
            editText.setMaxLines(maxLines);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updating) {
                    // For example, typing one character at index 3 gives start 3 and count 1, so
                    // the caret is remembered at 4.
                    cursorPosition = start + count;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updating = true;
                String src = s.toString();
                String emoji = CommonStringUtils.filterText(src, maxLength);
                // setText here calls this watcher again, so the text is replaced only when
                // filtering actually changed it.
                if (!TextUtils.equals(s.toString(), emoji)) {
                    editText.setText(emoji);
                }
                // If filtering shortened the text, the caret is clamped so setSelection gets no
                // index past the end; for example, caret 10 with 8 filtered characters gives 8.
                if (cursorPosition > emoji.length()) {
                    cursorPosition = emoji.length();
                }
                editText.setSelection(cursorPosition);
                updating = false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener((v) -> {
            dismiss();
        });
        findViewById(R.id.tv_confirm).setOnClickListener((v) -> {
            String trim = editText.getText().toString().trim();
            // Text made only of whitespace trims to empty, so the tap is ignored and the dialog
            // stays open.
            if (trim.length() > 0){
                listener.onConfirm(trim);
                dismiss();
            }
        });
    }

    public CommonEditDialog(Context context, String title, String content, int maxLength, ConfirmListener listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    /**
     * Gets the confirmed text, trimmed and never blank.
     */
    public interface ConfirmListener {
        void onConfirm(String text);
    }
}
