package vchat.common.web.constant;

/**
 * Extras of WebActivity: a Bundle under KEY_BUNDLE holds the others.
 */
public class WebConstant {
    public static final String KEY_BUNDLE = "key_web_bundle";
    public static final String KEY_URL = "key_web_url";
    public static final String KEY_SHOW_TITLE = "key_web_show_title";
    public static final String KEY_PARAMS = "key_web_params";
    public static final String KEY_USER_AGENT = "key_web_user_agent";
}
