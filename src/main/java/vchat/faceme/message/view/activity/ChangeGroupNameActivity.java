/*
 * Fills the edit box from the incoming extra and checks the trimmed input on save. A name that
 * passes ends the screen with the result. A name that fails keeps the screen open and shows a
 * toast.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;

/**
 * Edits a group's name: extra "key" the current name; answers RESULT_OK with the new name under "key".
 */
public class ChangeGroupNameActivity extends TitleBaseActivity<Object> {
    /**
     * This is the upper bound on the trimmed name's length. It is also formatted into the error
     * toast.
     */
    private static final int MAX_LENGTH = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_group_name;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setTitleText(getString(R.string.group_name));
        EditText edit = findViewById(R.id.edit_name);
        edit.setText(getIntent().getStringExtra("key"));
        TextView save = findViewById(R.id.save);
        save.setOnClickListener(v -> {
            String name = edit.getText().toString().trim();
            // Input of only spaces trims to empty and is rejected like an empty name. Exactly 20
            // characters passes; 21 or more is rejected.
            if (name.isEmpty() || name.length() > MAX_LENGTH) {
                CommonToast.show(getString(R.string.group_name_length, MAX_LENGTH));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("key", name));
            finish();
        });
    }
}
