package vchat.common.widget.dialog;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A dialog button's listener: returning true keeps the dialog open.
 */
public interface DialogBtnListener<T> {
    boolean onClick(@NonNull T dialog, View view);
}
