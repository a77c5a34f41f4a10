// Stand-in for the maker's core library (com.kevin.core, not served): runs work on a new thread and hands its result to the main thread.
package com.kevin.core.rxtools;

import android.os.Handler;
import android.os.Looper;

import com.kevin.core.utils.LogUtil;

public class RxTools {

    public interface IRxNewThread<T> {
        T doInBackground(Object call) throws Exception;

        void onResult(T t);
    }

    /** A failure of the work is logged and no result is delivered. */
    public static <T> void runOnNewThread(IRxNewThread<T> work) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T result = work.doInBackground(null);
                main.post(() -> work.onResult(result));
            } catch (Exception e) {
                LogUtil.e("RxTools", "work failed", e);
            }
        }).start();
    }
}
