/*
 * Callback pair for the success or failure of a permission request.
 */
package vchat.common.floatwindow;

public interface PermissionListener {
    void onSuccess();
    void onFailure();
}
