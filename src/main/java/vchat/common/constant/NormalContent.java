package vchat.common.constant;

import com.blankj.utilcode.util.SPUtils;

/**
 * Small counters kept across starts.
 */
public class NormalContent {
    private static final String KEY_POP_SHOW_COUNT = "pop_show_count";

    /** How often the home pop hint was shown since the home tab was last seen. */
    public static void setPopShowCount(int count) {
        SPUtils.getInstance().put(KEY_POP_SHOW_COUNT, count);
    }
}
