/*
 * Decodes the picture at the source path, scaled down so that no side exceeds 2048 pixels, and
 * shows it in a CropView with the requested aspect ratio (1 when none is given). Done cuts the
 * frame's rectangle out of the decoded bitmap and writes it as a JPEG at quality 90 into the image
 * directory. It then returns the file's absolute path under EXTRA_SAVE_PATH with RESULT_OK, while
 * Cancel just finishes. An unreadable source shows a toast and closes the screen at once.
 */
package vchat.common.photoprocess.crop.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import vchat.common.R;
import vchat.common.util.SavePathUtils;
import vchat.common.widget.CommonToast;

/**
 * Shows a picture with a crop frame of the asked aspect ratio that the user moves over it; Done saves that part
 * as a JPEG and answers its path.
 */
public class CropImageActivity extends AppCompatActivity {
    static final String EXTRA_SOURCE = "source_path";
    static final String EXTRA_ASPECT_RATIO = "aspect_ratio";
    public static final String EXTRA_SAVE_PATH = "cropimage_savepath";
    private static final int MAX_SIDE = 2048;

    private CropView cropView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmap = decode(getIntent().getStringExtra(EXTRA_SOURCE));
        if (bitmap == null) {
            CommonToast.showRes(R.string.crop_unreadable);
            finish();
            return;
        }
        setContentView(R.layout.crop_image_activity);
        cropView = findViewById(R.id.crop_view);
        cropView.setImage(bitmap, getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 1f));
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
    }

    private static Bitmap decode(String path) {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException | NullPointerException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // The sample size doubles until both sides fit; for example, 5000x3000 needs 4, which
        // gives 1250x750.
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Bytes that cannot be decoded leave the size at -1, so the loop stops at 1, and this
        // decode returns null, which onCreate reports.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private void save() {
        Rect frame = cropView.getCropRect();
        // getCropRect is used as coordinates in the decoded and possibly downsampled bitmap, so
        // the saved crop has at most 2048 pixels on each side.
        Bitmap cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
        File dir = new File(SavePathUtils.getImageDir());
        dir.mkdirs();
        // The millisecond timestamp keeps the names of successive crops apart.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            CommonToast.showRes(R.string.crop_save_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SAVE_PATH, file.getAbsolutePath()));
        finish();
    }
}
