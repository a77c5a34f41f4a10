/*
 * Reads a string resource, from the application context when the given context is null.
 */
package vchat.common.util;

import android.content.Context;

import com.kevin.core.app.KlCore;

public class ResUtil {

    public static String getString(Context context, int resId) {
        return (context != null ? context : KlCore.getContext()).getString(resId);
    }
}
