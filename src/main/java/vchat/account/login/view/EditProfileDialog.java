package vchat.account.login.view;

import android.content.Context;

import vchat.account.R;

/**
 * Bottom dialog to edit the signature, several lines long.
 */
public class EditProfileDialog extends EditTextDialog {

    public EditProfileDialog(Context context) {
        super(context, R.layout.dialog_edit_profile);
    }
}
