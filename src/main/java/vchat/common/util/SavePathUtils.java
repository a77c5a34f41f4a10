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

    /** Where a downloaded file of the url is kept: the app's cache, named by the url's hash. */
    public static String getDownloadFilePath(String url, String extension) {
        File dir = new File(KlCore.getContext().getCacheDir(), "download");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + extension).getAbsolutePath();
    }
}
