/*
 * Bottom sheet that asks the user to rate a call with three radio buttons and logs each step as an
 * analytics event. onCreate sets the layout and window placement, then initViews wires the close
 * icon, the three buttons and submit. Checking a button logs which one was picked and enables
 * submit. Submit reads the group's checked id, logs it with the rating and dismisses.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;
import vchat.common.analytics.Analytics;

public class CallQualityDialog extends AppCompatDialog implements CompoundButton.OnCheckedChangeListener {
    private RadioGroup group;
    /**
     * Holds the last submitted rating. It stays null if submit is pressed with nothing checked,
     * and the submit event is then logged without a rating.
     */
    private String quality;

    public CallQualityDialog(Context context) {
        super(context);
    }

    private void initViews() {
        group = (RadioGroup) findViewById(R.id.group);
        findViewById(R.id.iv_close).setOnClickListener(view -> {
            trackEvent("feedback_click_close", null);
            dismiss();
        });
        ((RadioButton) findViewById(R.id.good)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.normal)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.bad)).setOnCheckedChangeListener(this);
        findViewById(R.id.submit).setOnClickListener(view -> {
            int id = group.getCheckedRadioButtonId();
            if (id == R.id.good) {
                quality = "good";
            } else if (id == R.id.normal) {
                quality = "normal";
            } else if (id == R.id.bad) {
                quality = "bad";
            }
            trackEvent("feedback_click_submit", quality);
            dismiss();
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void trackEvent(String event, String action) {
        // Joins the action with a colon, so submitting "bad" logs "feedback_click_submit:bad". A
        // null action logs the event name alone.
        Analytics.getInstance().logEvent(action == null ? event : event + ":" + action);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Radio buttons also report being unchecked. Returning early logs only the newly checked
        // one.
        if (!checked) {
            return;
        }
        int id = compoundButton.getId();
        if (id == R.id.good) {
            trackEvent("feedback_click_good", null);
        } else if (id == R.id.normal) {
            trackEvent("feedback_click_normal", null);
        } else if (id == R.id.bad) {
            trackEvent("feedback_click_bad", null);
        }
        // Enabled on every check, so submit is usable once any rating is picked.
        findViewById(R.id.submit).setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_call_quality);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;    //底部显示
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度为屏幕宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  //高度自适应
        window.setAttributes(params);
        // Runs after setContentView, because findViewById finds nothing before the layout is set.
        initViews();
    }
}
