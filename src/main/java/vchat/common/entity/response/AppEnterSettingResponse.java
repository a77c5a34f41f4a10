package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;

/**
 * A screen's entry banner: its icon and what a tap opens (type 1 the game center, else the url).
 */
public class AppEnterSettingResponse extends BaseResponse {
    @SerializedName("enter_type")
    private int enterType;
    @SerializedName("enter_url")
    private String enterUrl;
    @SerializedName("enter_icon")
    private String enterIcon;

    public int getEnterType() {
        return enterType;
    }

    public String getEnterUrl() {
        return enterUrl;
    }

    public String getEnterIcon() {
        return enterIcon;
    }
}
