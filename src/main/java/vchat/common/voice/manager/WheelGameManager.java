/*
 * Keeps the last heart wheel the server sent for the current room in one shared instance. refresh
 * reads the current room and asks the server in the background. On success it writes the answer
 * both here and on that RoomInfo, while reset clears only the copy here.
 */
package vchat.common.voice.manager;

import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.RoomInfo;
import vchat.common.voice.WheelInfo;

/**
 * The heart wheel of the current room: what the server last told of it.
 */
public class WheelGameManager {
    private static final WheelGameManager INSTANCE = new WheelGameManager();

    /**
     * volatile, so a value written by the success callback is seen by readers on other threads.
     */
    private volatile WheelInfo wheelInfo;

    public static WheelGameManager getInstance() {
        return INSTANCE;
    }

    public static class WheelRes extends BaseResponse {
        public WheelInfo wheel_info;
    }

    public WheelInfo getWheelInfo() {
        return wheelInfo;
    }

    public void setWheelInfo(WheelInfo wheelInfo) {
        this.wheelInfo = wheelInfo;
    }

    public void reset() {
        wheelInfo = null;
    }

    /** Reloads the current room's wheel in the background. */
    public void refresh() {
        RoomInfo room = RoomManager.getInstance().getRoomInfo();
        if (room == null) {
            return;
        }
        RxTools2Kt.exec(new IExec<WheelRes>() {
            @Override
            public WheelRes doInBackground() {
                return RestClient.builder()
                        .url("/xchat/voiceRoom/voiceRoomApi/GetWheelInfo")
                        .params("room_id", room.getRoomId())
                        .build(WheelRes.class)
                        .execute();
            }

            @Override
            public void onSuccess(WheelRes res) {
                // The answer is dropped when the current room object changed during the request,
                // so a late answer for an earlier room is not stored; a null wheel_info clears the
                // wheel.
                if (room == RoomManager.getInstance().getRoomInfo()) {
                    wheelInfo = res.wheel_info;
                    room.setWheelInfo(res.wheel_info);
                }
            }

            // Errors are ignored, leaving the last wheel in place.
            @Override
            public void onError(LocaleException e) {
            }
        });
    }
}
