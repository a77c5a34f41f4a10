package vchat.common.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a link through the apps on the phone.
 */
public class ShareHelper {

    /** Shares the link and its text (a text share carries no picture); with chooser the user picks the app every time. */
    public static void shareToWeb(Activity activity, String title, String description, String url, String imageUrl, boolean chooser) {
        Intent intent = createShareIntent(title, description, url);
        activity.startActivity(chooser ? Intent.createChooser(intent, title) : intent);
    }

    /** Shares a page; the outcome comes back to the activity's onActivityResult under requestCode. */
    public static void sharePageToWeb(Activity activity, String url, String title, String description, int requestCode) {
        activity.startActivityForResult(Intent.createChooser(createShareIntent(title, description, url), title), requestCode);
    }

    private static Intent createShareIntent(String title, String description, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String text = TextUtils.isEmpty(description) ? url : description + "\n" + url;
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
