// Stand-in for the maker's core library (com.kevin.core, not served): screen sizes and dp conversion.
package com.kevin.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
