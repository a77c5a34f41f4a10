// Stand-in for the maker's core library (com.kevin.core, not served): screen sizes and dp conversion.
package com.kevin.core.utils;

import android.content.res.Resources;

public class DensityUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
