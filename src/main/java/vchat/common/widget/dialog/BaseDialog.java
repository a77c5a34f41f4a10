package vchat.common.widget.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

/**
 * A dialog in the app's dialog theme: no title, transparent window, dimmed behind.
 */
public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context, R.style.CommonDialog);
    }
}
