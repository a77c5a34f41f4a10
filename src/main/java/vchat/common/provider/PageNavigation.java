package vchat.common.provider;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the app's own screens by route.
 */
public class PageNavigation {
    public static final String MAIN_PATH = "/app/main";
    /** The int extra of the main screen that picks its tab. */
    public static final String KEY_MAIN_TAB = "main_tab";

    public static void toMainTab(FragmentActivity activity, int tabNo) {
        ARouter.getInstance().build(MAIN_PATH)
                .withInt(KEY_MAIN_TAB, tabNo)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .navigation(activity);
    }
}
