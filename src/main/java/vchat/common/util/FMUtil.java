package vchat.common.util;

import com.kevin.core.app.KlCore;

import java.io.File;

/**
 * The app's file cache (downloaded images, media), emptied when a user logs out.
 */
public class FMUtil {

    public static void clear() {
        File[] files = KlCore.getContext().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
