package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * The app's configuration from the server (ConfigManager).
 */
public class ConfigInfo extends BaseResponse {
    public CommonConfig commonConfig = new CommonConfig();

    public static class CommonConfig {
        public String defaultNickname = "";
    }

    /** A dial code prefix of a country, e.g. "+91". */
    public static class Country {
        public String value;
    }
}
