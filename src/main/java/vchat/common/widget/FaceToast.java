package vchat.common.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.kevin.core.app.KlCore;

/**
 * A short message over the screen, for about the time asked.
 */
public class FaceToast {

    public static void show(Activity activity, String text, long durationMs) {
        Context context = activity != null ? activity : KlCore.getContext();
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
