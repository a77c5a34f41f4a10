package vchat.common.widget.dialog;

import vchat.common.R;

/**
 * The tips dialog that tells a permission is missing and offers the app's settings.
 */
public class PermissionDialogBuilder {

    public static TipsDialog.TipsDialogBuilder create() {
        return TipsDialog.builder()
                .setTitleRes(R.string.permission_dialog_title)
                .setContentRes(R.string.permission_dialog_content)
                .setOkTextRes(R.string.permission_dialog_settings);
    }
}
