// Stand-in for the maker's core library (com.kevin.core, not served): shows a short toast on the main thread.
package com.kevin.core.http.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.kevin.core.app.KlCore;

public class ToastUtil {
    public static void show(String msg) {
        show(KlCore.getContext(), msg);
    }

    public static void show(Context context, String msg) {
        Context app = context.getApplicationContext();
        Runnable toast = () -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
