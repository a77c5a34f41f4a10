// Stand-in for Stetho (com.facebook.stetho, not served): its debug log line, written to Logcat.
package com.facebook.stetho.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "stetho";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
