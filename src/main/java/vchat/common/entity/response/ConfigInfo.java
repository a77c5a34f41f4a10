package vchat.common.entity.response;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.ChatTag;

/**
 * The app's configuration from the server (ConfigManager).
 */
public class ConfigInfo extends BaseResponse {
    public CommonConfig commonConfig = new CommonConfig();
    public H5 h5 = new H5();
    /** The entries of the home tab's header. */
    public List<HeaderBannerSetting> headerBannerSetting;
    /** The interest tags a user can pick. */
    public List<UserTags> interests = new ArrayList<>();
    public LogMonitorConfig logMonitor;
    public ShareInfo share;
    /** The chat tags, with the automatic replies of each. */
    public List<ChatTag> chatTags;

    public static class CommonConfig {
        public String defaultNickname = "";
        /** The fake incoming calls' videos and the product they offer; null when there are none. */
        public InduceVideo induceVideo;
        public int imageMaxWidth;
        public int imageMaxHeight;
        /** Seconds after which the voice room list reloads when shown again. */
        public long voice_list_update_time;
        /** The shortest and longest voice message, in seconds. */
        public int audioMinSecond = 1;
        public int audioMaxSecond = 60;
        /** The reward ads a day that give free diamonds. */
        public int getFreeRewardAdTimes;
        /** The users above the home lists' ad row; 0: no ad row. */
        public int homeAdPosition;
    }

    public static class InduceVideo {
        public String productId;
        public List<VideoItemBean> video_list;
    }

    /** A caller of a fake incoming call: name, avatar and the video it plays. */
    public static class VideoItemBean {
        public String nickname;
        public String avatar;
        public String video;
    }

    /** The addresses of the app's web pages. */
    public static class H5 {
        public String faq;
        public String protocol;
        public String policy;
        public String become_vip;
        public String luckyWheel;
        public String newTaskCenter;
        public String rankUrl;
        public String vip_center;
        public String recharge;
        public String pay;
        public String view_more;
        public String set_cost;
        public String mcn_center;
        public String host_center;
        public String recommend;
        public String wallet;
        public String my_level;
    }

    /** The account whose device may open the log monitor (its ryId). */
    public static class LogMonitorConfig {
        public String receive_targetId;
    }

    public static class UserTags {
        public int id;
        public String name;
    }

    /** A home header entry: key 1 quick date, 3 lucky games; badge_show whether it shows a badge. */
    public static class HeaderBannerSetting {
        private int key;
        private boolean badge_show;

        public int getKey() {
            return key;
        }

        public boolean isBadge_show() {
            return badge_show;
        }
    }

    /** A dial code prefix of a country, e.g. "+91". */
    public static class Country {
        public String value;
    }
}
