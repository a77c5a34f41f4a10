package vchat.common.voice.manager;

import io.rong.imlib.RongIMClient;

/** The outcome of an IM chat room call: success, or the IM error. */
public class RongyunStatus {
    private final RongIMClient.ErrorCode errorCode;

    RongyunStatus(RongIMClient.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == null;
    }

    public boolean isRoomNotExist() {
        return errorCode == RongIMClient.ErrorCode.RC_CHATROOM_NOT_EXIST;
    }

    public RongIMClient.ErrorCode getErrorCode() {
        return errorCode;
    }
}
