package vchat.common.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.ShareInfo;
import vchat.common.manager.ConfigManager;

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

    /** The request code under which an invite's outcome comes back to the activity's onActivityResult. */
    public static final int REQUEST_SHARE = 4132;

    /** Invites friends with the app's share text and link; from and scene tell where the invite was made. */
    public static void share(Activity activity, boolean chooser, String from, String scene) {
        ConfigInfo config = ConfigManager.getInstance().getConfig();
        ShareInfo.BaseShare line = config != null && config.share != null && config.share.list != null
                && !config.share.list.isEmpty() ? config.share.list.get(0) : null;
        String title = activity.getString(R.string.share_invite_title);
        String description = line != null ? line.desc : activity.getString(R.string.share_invite_text);
        String url = line != null ? line.link : "";
        Intent intent = createShareIntent(title, description, url);
        activity.startActivityForResult(chooser ? Intent.createChooser(intent, title) : intent, REQUEST_SHARE);
        Analytics.getInstance().logEvent("share", params(from, scene, null));
    }

    public static void onShareResult(boolean success, String from, String scene) {
        Analytics.getInstance().logEvent("share_result", params(from, scene, success));
    }

    private static Map<String, String> params(String from, String scene, Boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("scene", scene);
        if (success != null) {
            params.put("success", success ? "1" : "0");
        }
        return params;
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
