// Stand-in for the maker's core library (com.kevin.core, not served): warns when blocking work runs on the main thread.
package com.kevin.core.utils;

import android.os.Looper;

public class ThreadChecker {

    public static void check() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.warn("ThreadChecker", "blocking work on the main thread");
        }
    }
}
