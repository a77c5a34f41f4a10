package vchat.common.manager;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the app's deep links (vchat://...), e.g. vchat://web?url=... opens a web page.
 */
public class SchemeManager {
    public static final String SCHEME = "vchat";
    private static final SchemeManager INSTANCE = new SchemeManager();

    public static SchemeManager getInstance() {
        return INSTANCE;
    }

    /** The link a screen was opened by, or null when it was opened from inside the app. */
    public Uri getSchemeUri(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return null;
        }
        Uri uri = intent.getData();
        return uri != null && SCHEME.equals(uri.getScheme()) ? uri : null;
    }

    public String getParameter(Uri uri, String name) {
        return uri.getQueryParameter(name);
    }
}
