package vchat.common.web;

import android.content.Context;

import vchat.common.web.view.WebActivity;

/**
 * Opens a page in the app's web screen under a title.
 */
public class WebUtil {

    public static void open(Context context, String title, String url) {
        WebActivity.startWithTitle(context, url, title, true);
    }
}
