/*
 * Collects a source path, a request code and an aspect ratio, then starts CropImageActivity for a
 * result from the given activity. Callers go from, then the setters, then build, then start on the
 * returned Request. The source path and aspect ratio are copied into the Intent when build runs,
 * but the request code is read only when start runs, so a later setRequestCode still takes effect.
 */
package vchat.common.photoprocess.crop.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the crop screen for a picture; its result carries the cropped file as the extra "cropimage_savepath".
 */
public class CropImageBuilder {
    private final Activity activity;
    private String sourcePath;
    private int requestCode;
    /**
     * Defaults to 1, a square frame, when setAspectRatio is never called.
     */
    private float aspectRatio = 1f;

    private CropImageBuilder(Activity activity) {
        this.activity = activity;
    }

    public static CropImageBuilder from(Activity activity) {
        return new CropImageBuilder(activity);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /** Width over height of the cropped picture. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public Request build() {
        Intent intent = new Intent(activity, CropImageActivity.class)
                .putExtra(CropImageActivity.EXTRA_SOURCE, sourcePath)
                .putExtra(CropImageActivity.EXTRA_ASPECT_RATIO, aspectRatio);
        return new Request(intent);
    }

    public class Request {
        private final Intent intent;

        private Request(Intent intent) {
            this.intent = intent;
        }

        public void start() {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
