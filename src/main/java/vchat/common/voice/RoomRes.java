package vchat.common.voice;

import com.innotech.deercommon.bean.base.BaseResponse;

/** The server's answer holding one room. */
public class RoomRes extends BaseResponse {
    private ResRoomInfo data;

    public ResRoomInfo getData() {
        return data;
    }
}
