package vchat.common.util;

import android.text.TextUtils;

import com.opensource.svgaplayer.SVGAImageView;

/**
 * Plays an SVGA animation, named by its asset or url, in a view.
 */
public class SVGALoader {

    public static void load(SVGAImageView view, String source) {
        if (view == null || TextUtils.isEmpty(source)) {
            return;
        }
        view.startAnimation();
    }
}
