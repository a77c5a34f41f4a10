/*
 * Adds platform, app version and device language to a caller's parameter map, replacing any values
 * already under those keys.
 */
package vchat.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kevin.core.app.KlCore;

import java.util.Locale;
import java.util.Map;

/**
 * The parameters every call to the server carries: platform, app version and language.
 */
public class ParamsUtils {

    public static void addCommonParams(Map<String, Object> params) {
        Context context = KlCore.getContext();
        params.put("platform", "android");
        try {
            params.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The key is still set, with an empty version, if the package lookup fails.
            params.put("app_version", "");
        }
        // The language code of the default locale, for example "en".
        params.put("lan", Locale.getDefault().getLanguage());
    }
}
