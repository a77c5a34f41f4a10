package vchat.common.manager;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the app's deep links (vchat://...), e.g. vchat://web?url=... opens a web page.
 */
public class SchemeManager {
    public static final String SCHEME = "vchat";
    private static final SchemeManager INSTANCE = new SchemeManager();
    private Uri pending;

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

    /** Keeps a vchat://home link the app was opened by, for the home tab to handle (type 0 nearby, 1 the offer). */
    public void keepPending(Intent intent) {
        Uri uri = getSchemeUri(intent);
        if (uri != null && "home".equals(uri.getHost())) {
            pending = uri;
        }
    }

    public boolean hasPendingScheme() {
        return pending != null;
    }

    public int getSchemeType() {
        String type = pending == null ? null : pending.getQueryParameter("type");
        try {
            return type == null ? -1 : Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void clear() {
        pending = null;
    }
}
