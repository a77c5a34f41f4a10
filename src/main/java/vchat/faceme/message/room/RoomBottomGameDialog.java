/*
 * Shows a bottom sheet with four room game buttons. Each button calls its matching method on the
 * item listener and then dismisses the sheet, so the host decides what each game choice does.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.mvp.BottomFragmentDialog;
import vchat.faceme.message.R;

public class RoomBottomGameDialog extends BottomFragmentDialog {

    /**
     * Must be set before any button is tapped, as the click handlers call it directly.
     */
    private ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied against a
        // container.
        return inflater.inflate(R.layout.room_bottom_game_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_truth_dare).setOnClickListener(v -> {
            // The callback runs before dismiss, so the listener acts while the sheet is still
            // attached.
            itemListener.onTruthDareClick();
            dismiss();
        });
        view.findViewById(R.id.tv_room_finger).setOnClickListener(v -> {
            itemListener.onFingerClick();
            dismiss();
        });
        view.findViewById(R.id.tv_room_dice).setOnClickListener(v -> {
            itemListener.onDiceClick();
            dismiss();
        });
        view.findViewById(R.id.tv_hearddraw).setOnClickListener(v -> {
            itemListener.onHeartDrawClick();
            dismiss();
        });

    }

    /**
     * Implemented by the host; one method per button, called once per tap.
     */
    public interface ItemListener {
        void onTruthDareClick();

        void onDiceClick();

        void onFingerClick();

        void onHeartDrawClick();
    }
}
