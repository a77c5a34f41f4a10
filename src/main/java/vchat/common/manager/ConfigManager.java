package vchat.common.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.ShareInfo;

/**
 * The app's configuration from the server; the last one loaded is kept for the next start.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final String KEY_CONFIG = "app_config";
    private static final String KEY_MOBILE_DATA = "mobile_data_allowed";
    private ConfigInfo config;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized ConfigInfo getConfig() {
        if (config == null) {
            String json = SPUtils.getInstance().getString(KEY_CONFIG);
            config = TextUtils.isEmpty(json) ? new ConfigInfo() : new Gson().fromJson(json, ConfigInfo.class);
        }
        return config;
    }

    /** The typeface of the app's titles. */
    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /** The typeface of the app's big numbers (counts). */
    public Typeface getNumberTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /** The invite texts of the configuration, or null when it has none. */
    public ShareInfo getShareInfo() {
        return getConfig().share;
    }

    /** Loads the configuration from the server; blocking, so it runs off the main thread. */
    public ConfigInfo loadConfig() {
        ConfigInfo info = RestClient.builder()
                .url("/xchat/common/commonApi/GetConfig")
                .build(ConfigInfo.class)
                .execute();
        synchronized (this) {
            config = info;
            SPUtils.getInstance().put(KEY_CONFIG, new Gson().toJson(info));
        }
        return info;
    }

    /** Whether the user agreed to calls over mobile data. */
    public boolean isMobileDataAllowed() {
        return SPUtils.getInstance().getBoolean(KEY_MOBILE_DATA, false);
    }

    public void allowMobileData() {
        SPUtils.getInstance().put(KEY_MOBILE_DATA, true);
    }
}
