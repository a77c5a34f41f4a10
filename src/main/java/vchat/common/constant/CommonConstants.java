package vchat.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * State kept for the app's run.
 */
public class CommonConstants {
    /** The unsent text of each conversation, by conversation id. */
    public static final Map<String, String> draftMap = new HashMap<>();
}
