package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/** A room's web link, shown as a room message some seconds after entering. */
public class WebLink {
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("link_text")
    private String linkText;
    /** Seconds after entering. */
    @SerializedName("delay_time")
    private int delayTime;

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkText() {
        return linkText;
    }

    public int getDelayTime() {
        return delayTime;
    }
}
