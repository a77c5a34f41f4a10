/*
 * Bottom-anchored dialog that shows user tags as toggle chips and allows up to three to be
 * selected. Callers must show it first, because onCreate inflates the layout and looks up the
 * views. After that they call setTags, optionally setSelectedIds, and setDoneListener. Selection
 * lives only in each chip's selected flag, and getSelectedTags reads it back by matching child
 * index to tag index. Each change recomputes the selection: unselected chips turn grey at the
 * limit, and done is enabled while at least one tag is selected.
 */
package vchat.account.login.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.internal.FlowLayout;
import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.List;

import vchat.account.R;
import vchat.common.entity.response.ConfigInfo;

public class SelectTagDialog extends AppCompatDialog {


    private TextView contentText;
    private Context context;
    /**
     * True while three tags are selected and the other chips are greyed; lets updateTagColors
     * recolour only when the limit is crossed.
     */
    private boolean limitReached = false;
    private FlowLayout flowLayout;
    private TextView doneButton;
    /**
     * Kept in the same order as the chips in flowLayout.
     */
    private List<ConfigInfo.UserTags> tags;

    public SelectTagDialog(Context context) {
        // Delegates to the private constructor with the bottom dialog theme.
        this(context, R.style.CommonBottomDialogTheme);
    }

    private void updateDoneButton() {
        List<ConfigInfo.UserTags> selectedTags = getSelectedTags();
        // Done is enabled with one or more tags selected and disabled with none.
        if (selectedTags.size() > 0) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private boolean canSelectMore() {
        List<ConfigInfo.UserTags> selectedTags = getSelectedTags();
        return selectedTags == null || selectedTags.size() < 3;
    }

    private void updateTagColors() {
        List<ConfigInfo.UserTags> selectedTags = getSelectedTags();
        List<String> checkedText = new ArrayList<>();
        if (selectedTags != null) {
            for (int i = 0; i < selectedTags.size(); i++) {
                checkedText.add(selectedTags.get(i).name);
            }
        }
        // Example: selecting a third tag greys every other chip once and sets the flag; later
        // updates that still have three selected skip the loop.
        if (selectedTags != null && selectedTags.size() >= 3) { //三个tag都已经选中了, 把不在选中的tag颜色变灰色,并且不允许在选中
            if (!limitReached) {
                for (int i = 0; i < flowLayout.getChildCount(); i++) {
                    TextView checkbox = (TextView) flowLayout.getChildAt(i);
                    if (!checkedText.contains(checkbox.getText().toString())) {
                        ((TextView) flowLayout.getChildAt(i)).setTextColor(Color.parseColor("#cccccc"));
                    }
                }
                limitReached = true;
            }
        } else {
            // Dropping back below three puts the selector colour list back on the unselected
            // chips, but only if they had been greyed.
            if (limitReached) {
                for (int i = 0; i < flowLayout.getChildCount(); i++) {
                    TextView checkbox = (TextView) flowLayout.getChildAt(i);
                    if (!checkedText.contains(checkbox.getText().toString())) {
                        ((TextView) flowLayout.getChildAt(i)).setTextColor(context.getResources()
                                .getColorStateList(R.color.selector_tag_text_color));
                    }
                }
            }
            limitReached = false;
        }
    }

    private void initViews() {
        findViewById(R.id.close_dialog).setOnClickListener(v -> dismiss());
        doneButton = findViewById(R.id.done);
        flowLayout = findViewById(R.id.flow_layout);
        contentText = findViewById(R.id.content);
    }

    public List<ConfigInfo.UserTags> getSelectedTags() {
        List<ConfigInfo.UserTags> userTags = new ArrayList<>();
        // Child i of the flow layout was added for tags.get(i), so the index picks the matching
        // tag; the result is a new list, never null.
        for (int i = 0; i < tags.size(); i++) {
            if (((TextView) flowLayout.getChildAt(i)).isSelected()) {
                userTags.add(tags.get(i));
            }
        }
        return userTags;
    }

    public SelectTagDialog setTags(List<ConfigInfo.UserTags> tags) {
        this.tags = tags;
        for (int i = 0; i < tags.size(); i++) {
            // Each chip is inflated from the tag layout without a parent and appended in tag
            // order, which keeps the index matching in getSelectedTags correct.
            TextView view = (TextView) View.inflate(context, R.layout.tag_text, null);
            view.setText(tags.get(i).name);
            view.setOnClickListener(v -> {
                boolean selected = v.isSelected();
                // A selected chip can always be deselected; an unselected one only while fewer
                // than three are selected. The done state is refreshed even when the click is
                // ignored.
                if (canSelectMore() || selected) {
                    view.setSelected(!selected);
                    updateTagColors();
                }
                updateDoneButton();
            });
            flowLayout.addView(view);
        }
        // The hint shows the smaller of the tag count and three, e.g. 2 when only two tags exist.
        contentText.setText(String.format(KlCore.getContext().getString(R.string.select_tag_hint), Math.min(tags.size(), 3)));
        return this;
    }

    public SelectTagDialog setDoneListener(View.OnClickListener listener) {
        // Needs doneButton, so it only works after the dialog has been created by showing it.
        doneButton.setOnClickListener(listener);
        return this;
    }

    public void setSelectedIds(Integer[] ids) {
        // Null or empty ids leave the chips and the done button untouched.
        if (ids == null || ids.length == 0) return;
        // Each tag whose id appears in ids gets selected; a duplicate id just selects the same
        // chip again.
        for (int i = 0; i < tags.size(); i++) {
            for (int k = 0; k < ids.length; k++) {
                int id = ids[k];
                if (tags.get(i).id == id) {
                    flowLayout.getChildAt(i).setSelected(true);
                }
            }
        }
        updateTagColors();
        updateDoneButton();
    }

    public SelectTagDialog showWithOptions(boolean canceledOnTouchOutside, boolean isCancelable) {
        // Showing also runs onCreate on first use, which the setters depend on; the cancel flags
        // are applied afterwards.
        super.show();
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(isCancelable);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_tag);
        initViews();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Pins the window to the bottom at full width and as tall as its content.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private SelectTagDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
}
