/*
 * A two-button dialog for leaving a group, where cancel dismisses it and the leave button's action
 * is supplied by the caller.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import vchat.faceme.message.R;

public class ExitFromGroupDialog extends AppCompatDialog {
  @BindView(R.id.leave) TextView leave;

  public ExitFromGroupDialog(Context context) {
    // Always uses the shared common dialog style.
    this(context, R.style.common_dialog);
  }

  private ExitFromGroupDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * The leave view is bound only in onCreate, so call this after the dialog has been created, for
   * example after showWithOptions.
   */
  public ExitFromGroupDialog setLeaveListener(View.OnClickListener listener) {
    leave.setOnClickListener(listener);
    return this;
  }

  public ExitFromGroupDialog showWithOptions(boolean canceledOnTouchOutside, boolean cancelable){
    // show runs first so that onCreate binds the views before the cancel options are set.
    super.show();

    this.setCanceledOnTouchOutside(canceledOnTouchOutside);
    this.setCancelable(cancelable);
    return this;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_exit_from_group);
    ButterKnife.bind(this);
  }

  @OnClick(R.id.cancel) public void onViewClicked(View view) {
    if (view.getId() == R.id.cancel) {
      this.dismiss();
    }
  }
}
