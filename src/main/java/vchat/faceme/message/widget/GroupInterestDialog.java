/*
 * A dialog laid out with a flow area and next and skip buttons, where skip dismisses it.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.internal.FlowLayout;

import vchat.faceme.message.R;

public class GroupInterestDialog extends AppCompatDialog {
    private FlowLayout flowLayout;
    private TextView nextButton;
    private TextView skipButton;

    /**
     * Protected, so it can be created only from this package or from a subclass.
     */
    protected GroupInterestDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_group_intrest);
        // Set after setContentView so the window spans the full width while its height follows the
        // content.
        Window window = getWindow();
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.width = WindowManager.LayoutParams.MATCH_PARENT;
        lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lps);
        flowLayout = findViewById(R.id.flow_layout);
        nextButton = findViewById(R.id.next);
        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // Only delegates to the superclass.
        super.onDetachedFromWindow();
    }
}
