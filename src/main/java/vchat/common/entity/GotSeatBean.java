package vchat.common.entity;

import com.innotech.deercommon.bean.base.BaseResponse;

/** The seat the server gave on AgreeSit, AutoSit or RefuseSit. */
public class GotSeatBean extends BaseResponse {
    private int seat_id;

    public int getSeat_id() {
        return seat_id;
    }
}
