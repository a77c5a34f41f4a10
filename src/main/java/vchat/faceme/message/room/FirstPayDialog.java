/*
 * Shows a centered dialog offering a first payment; the go button calls an optional listener and
 * closes, and the close icon just closes.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.mvp.CenterFragmentDialog;
import vchat.faceme.message.R;

public class FirstPayDialog extends CenterFragmentDialog {

    /**
     * Null when the no-argument constructor is used, in which case the go button only dismisses.
     */
    private Listener listener;

    public FirstPayDialog() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // against a container.
        return inflater.inflate(R.layout.dialog_first_pay, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView go = (TextView) view.findViewById(R.id.tv_go);
        View closeView = view.findViewById(R.id.iv_close);
        // 关闭按钮
        closeView.setOnClickListener(v -> {
            dismiss();
        });
        go.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPayClick();
            }
            // Dismissal follows the callback, so the listener runs while the dialog is still
            // attached.
            dismiss();
        });
    }

    public FirstPayDialog(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPayClick();
    }

}
