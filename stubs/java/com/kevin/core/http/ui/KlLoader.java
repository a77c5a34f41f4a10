// Stand-in for the maker's core library (com.kevin.core, not served): the loading dialog.
package com.kevin.core.http.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class KlLoader {
    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
