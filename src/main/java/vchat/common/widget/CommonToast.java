package vchat.common.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.kevin.core.app.KlCore;

public class CommonToast {

    public static void show(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Work in the background reports its errors too; a toast shows on the main thread only.
            new Handler(Looper.getMainLooper()).post(() -> show(text));
            return;
        }
        Toast.makeText(KlCore.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(int resId) {
        show(KlCore.getContext().getString(resId));
    }
}
