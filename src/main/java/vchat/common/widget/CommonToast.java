package vchat.common.widget;

import android.text.TextUtils;
import android.widget.Toast;

import com.kevin.core.app.KlCore;

public class CommonToast {

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(KlCore.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showRes(int resId) {
        show(KlCore.getContext().getString(resId));
    }
}
