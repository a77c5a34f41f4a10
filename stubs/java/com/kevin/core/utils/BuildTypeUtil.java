// Stand-in for the maker's core library (com.kevin.core, not served): tells a release build from a debuggable one.
package com.kevin.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.kevin.core.app.KlCore;

public class BuildTypeUtil {
    public static boolean isRelease() {
        Context context = KlCore.getContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
