/*
 * Shows a full-width bottom dialog with camera, album and cancel choices. onCreate, triggered by
 * showing the dialog, inflates the layout and lets cancel dismiss. setListener attaches the camera
 * and album handlers to views from that layout, so it has to run after the dialog has been
 * created, for example after showDialog. Each choice calls the stored listener and then dismisses,
 * and the listener is dropped when the dialog detaches from its window.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import vchat.common.R;

public class ImagePickDialog extends AppCompatDialog {

    private ClickListener listener;

    public ImagePickDialog(Context context) {
        this(context, R.style.CommonBottomDialogTheme);
    }

    private ImagePickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ClickListener {
        void onAlbumClick();

        void onCameraClick();
    }

    /**
     * Looks up tv_camera and tv_album, so the content view set in onCreate must already exist.
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
        this.findViewById(R.id.tv_camera).setOnClickListener((v) -> {
            // Checks for null because onDetachedFromWindow clears the field.
            if (this.listener != null) {
                this.listener.onCameraClick();
            }
            dismiss();
        });
        this.findViewById(R.id.tv_album).setOnClickListener((v) -> {
            if (this.listener != null) {
                this.listener.onAlbumClick();
            }
            dismiss();
        });
    }

    /**
     * Calls show() first, which runs onCreate, and then applies both cancel flags. Returns this so
     * calls can be chained.
     */
    public ImagePickDialog showDialog(boolean canceledOnTouchOutside, boolean cancelable) {
        super.show();
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_image_pick);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the window to the bottom edge at full width and content height.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        findViewById(R.id.tv_cancel).setOnClickListener((v) -> {
            dismiss();
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the listener once the dialog leaves the window, so clicks after detach call
        // nothing.
        listener = null;
    }
}
