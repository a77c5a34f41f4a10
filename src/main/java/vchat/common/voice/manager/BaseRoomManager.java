package vchat.common.voice.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;

import vchat.common.mvp.LocaleException;

/**
 * The IM side of a voice room: joins, creates and quits the room's IM chat room, waiting for the answer,
 * and a main-thread handler that tells the room's action listeners.
 */
public abstract class BaseRoomManager {
    private static final int CHAT_ROOM_HISTORY = 10;
    private static final long IM_TIMEOUT_SECONDS = 10;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onRoomActionMessage();
        }
    };

    protected abstract void onRoomActionMessage();

    private interface ChatRoomCall {
        void run(RongIMClient.OperationCallback callback);
    }

    private RongyunStatus await(ChatRoomCall call) {
        final RongIMClient.ErrorCode[] error = {RongIMClient.ErrorCode.RC_NET_UNAVAILABLE};
        CountDownLatch latch = new CountDownLatch(1);
        call.run(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                error[0] = null;
                latch.countDown();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                error[0] = errorCode;
                latch.countDown();
            }
        });
        try {
            latch.await(IM_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new RongyunStatus(error[0]);
    }

    /** Joins the chat room, creating it when it does not exist (blocking). */
    public RongyunStatus createChatRoom(String rongyunId) {
        return await(cb -> RongIMClient.getInstance().joinChatRoom(rongyunId, CHAT_ROOM_HISTORY, cb));
    }

    /** Joins a chat room that must exist already (blocking). */
    public RongyunStatus joinChatRoom(String rongyunId) {
        return await(cb -> RongIMClient.getInstance().joinExistChatRoom(rongyunId, CHAT_ROOM_HISTORY, cb));
    }

    public RongyunStatus quitChatRoom(String rongyunId) {
        return await(cb -> RongIMClient.getInstance().quitChatRoom(rongyunId, cb));
    }

    public void throwRongyunError(RongyunStatus status) {
        throw new LocaleException(new IllegalStateException("IM chat room: " + status.getErrorCode()));
    }
}
