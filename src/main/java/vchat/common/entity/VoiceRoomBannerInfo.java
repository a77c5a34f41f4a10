package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The banners shown in a voice room: games and offers. */
public class VoiceRoomBannerInfo extends BaseResponse {
    private List<VoiceRoomGameInfo> list = new ArrayList<>();

    public List<VoiceRoomGameInfo> getList() {
        return list;
    }

    /** A banner: type 0 opens a web page, 1 a gift pack, 2 a local page. */
    public static class VoiceRoomGameInfo implements Serializable {
        private String icon;
        private int type;
        private String jump_address;
        private long gift_id;
        private String local_path;

        public String getIcon() {
            return icon;
        }

        public int getType() {
            return type;
        }

        public String getJump_address() {
            return jump_address;
        }

        public long getGift_id() {
            return gift_id;
        }

        public String getLocal_path() {
            return local_path;
        }
    }
}
