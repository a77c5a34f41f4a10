/*
 * Shows a full-width dialog with two radio buttons for picking a sex, starting from a preselected
 * value. Confirm passes the checked choice to Listener and closes; the cancel text and close icon
 * close it without calling the listener. The checked state comes from the constructor value and is
 * applied after the views and click handlers are set up.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;

import vchat.common.R;

public class SexSelectDialog extends AppCompatDialog {
    private RadioButton maleButton;
    private RadioButton femaleButton;

    /**
     * 1 checks male and 2 checks female; any other value, such as 0, leaves both unchecked.
     */
    private int selectedSex;
    private Listener listener;

    public SexSelectDialog(Context context, int selectedSex, Listener listener) {
        super(context);
        this.selectedSex = selectedSex;
        this.listener = listener;
    }

    /**
     * Gets 1 for male, 2 for female, 0 when neither is checked.
     */
    public interface Listener {
        void onSexSelected(int sex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_sex_select_dialog);
        Window window = getWindow();
        // Window attributes are changed after setContentView, so the dialog spans the screen width
        // and is only as tall as its content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Closing this way never calls the listener, so the caller keeps its old value.
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        maleButton = findViewById(R.id.rb_male);
        femaleButton = findViewById(R.id.rb_female);

        Drawable drawableMale = ContextCompat.getDrawable(getContext(), R.drawable.common_select_male);
        Drawable drawableFemale = ContextCompat.getDrawable(getContext(), R.drawable.common_select_female);
        if (drawableMale != null) {
            // setCompoundDrawables uses the bounds as given, so each icon is drawn as a 64 dp
            // square, e.g. 192 px on a density of 3; without bounds it would not show.
            drawableMale.setBounds(0, 0, SizeUtils.dp2px(64), SizeUtils.dp2px(64));
        }

        if (drawableFemale != null) {
            drawableFemale.setBounds(0, 0, SizeUtils.dp2px(64), SizeUtils.dp2px(64));
        }

        // A null drawable from getDrawable leaves the top slot of that button empty.
        maleButton.setCompoundDrawables(null, drawableMale, null, null);
        femaleButton.setCompoundDrawables(null, drawableFemale, null, null);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Confirm hands over the checked sex, then closes the dialog.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            listener.onSexSelected(maleButton.isChecked() ? 1 : femaleButton.isChecked() ? 2 : 0);
            dismiss();
        });

        // Applied last, once both buttons are found; with selectedSex 3 neither is checked, and
        // confirm then sends 0.
        maleButton.setChecked(selectedSex == 1);
        femaleButton.setChecked(selectedSex == 2);
    }
}
