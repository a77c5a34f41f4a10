package vchat.common.util;

import android.content.Context;
import android.os.Environment;

import com.kevin.core.app.KlCore;

import java.io.File;

/**
 * Where the app keeps the files it makes.
 */
public class SavePathUtils {

    /** The app's own picture folder on external storage, or in its private files when there is none. */
    public static String getImageDir() {
        Context context = KlCore.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        return dir.getAbsolutePath();
    }
}
