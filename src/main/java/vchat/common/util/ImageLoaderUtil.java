package vchat.common.util;

import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.imageloader.OnImageLoadedListener;

/**
 * Loads pictures into image views.
 */
public class ImageLoaderUtil {
    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    /** Loads the url into the view; the listener, if any, hears how it went. */
    public void loadImage(String url, FaceImageView view, OnImageLoadedListener listener) {
        view.setOnImageLoadedListener(listener);
        view.loadImage(url);
    }
}
