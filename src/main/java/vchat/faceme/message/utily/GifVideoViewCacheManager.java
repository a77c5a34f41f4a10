package vchat.faceme.message.utily;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The animated sticker views of the open conversation, by message id, so a row reuses its view.
 */
public class GifVideoViewCacheManager {
    private static final Map<Integer, View> VIEWS = new HashMap<>();

    public static void clear() {
        VIEWS.clear();
    }
}
