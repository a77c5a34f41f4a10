package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

import java.util.List;

/**
 * The pay channels offered for one product in the user's country.
 */
public class PayChannelBean extends BaseResponse {
    public List<Channel_list> channel_list;

    public static class Channel_list {
        /** 1: Google Play billing; any other: the H5 pay page. */
        public int pay_type;
        public int pay_channel;
        public String name;
        public String icon;
    }
}
