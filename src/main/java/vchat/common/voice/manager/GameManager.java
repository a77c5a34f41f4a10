package vchat.common.voice.manager;

import com.kevin.core.http.net.RestClient;
import com.innotech.deercommon.bean.base.BaseResponse;

import org.greenrobot.eventbus.EventBus;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.voice.Adventure;
import vchat.common.voice.RoomInfo;

/**
 * The adventure game of the current room: asks the server for the running round, keeps it on the room,
 * and posts it (an Adventure event) for the room screen to show.
 */
public class GameManager {
    private static final GameManager INSTANCE = new GameManager();

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public static class GameRes extends BaseResponse {
        public Adventure game;
    }

    /** Asks for the current room's running round (in the background); showUi posts it when there is one. */
    public void requestGame(boolean showUi) {
        RoomInfo room = RoomManager.getInstance().getRoomInfo();
        if (room == null) {
            return;
        }
        RxTools2Kt.exec(new IExec<GameRes>() {
            @Override
            public GameRes doInBackground() {
                return RestClient.builder()
                        .url("/xchat/voiceRoom/voiceRoomApi/GetRoomGame")
                        .params("room_id", room.getRoomId())
                        .build(GameRes.class)
                        .execute();
            }

            @Override
            public void onSuccess(GameRes res) {
                if (res.game != null && room == RoomManager.getInstance().getRoomInfo()) {
                    startGame(res.game, room, showUi);
                }
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }

    public void startGame(Adventure game, RoomInfo roomInfo, boolean showUi) {
        roomInfo.setGame(game);
        if (showUi) {
            EventBus.getDefault().post(game);
        }
    }

    /** The round is over: the room has no game. */
    public void close() {
        RoomInfo room = RoomManager.getInstance().getRoomInfo();
        if (room != null) {
            room.setGame(null);
        }
    }

    /** Ends the current room's round on the server (the host's call, blocking), then here. */
    public void stop() {
        RoomInfo room = RoomManager.getInstance().getRoomInfo();
        if (room != null && room.getGame() != null) {
            RestClient.builder()
                    .url("/xchat/voiceRoom/voiceRoomApi/StopRoomGame")
                    .params("room_id", room.getRoomId())
                    .build(BaseResponse.class)
                    .execute();
            close();
        }
    }
}
