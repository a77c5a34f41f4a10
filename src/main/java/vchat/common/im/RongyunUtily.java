/*
 * Wraps the RongIM client as one shared instance. init must run first: it registers the app key
 * and the connection, receive and recall listeners, and only then does connect sign the user in
 * with their ryToken. Incoming messages are wrapped as DisplayMessage and handed to every
 * registered IReceiveListener, and stored ones are also posted on the EventBus. Sends, reads and
 * conversation changes go straight to the client and report back through callbacks or events. The
 * static isConnected flag and the connectingRyId guard are the state that the listeners, connect
 * and logout share.
 */
package vchat.common.im;

import android.content.Context;
import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.ImServiceConnectChangeEvent;
import vchat.common.event.ReadStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.RongyunDatabaseOpenedEvent;
import vchat.common.event.SendMessageEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.provider.ProviderFactory;

/**
 * The app's IM connection: connects the logged-in user with the ry_token the server gave at login, turns
 * received messages into events, and reads and changes the user's conversations.
 */
public class RongyunUtily {
    private static final String TAG = "im";
    private static final String APP_KEY = "faceme";
    private static final RongyunUtily INSTANCE = new RongyunUtily();

    /** True while the IM connection is up. */
    public static volatile boolean isConnected = false;

    /**
     * Copy-on-write, so a listener may add or remove itself from inside onReceived without
     * breaking the loop in the receive callback.
     */
    private final List<IReceiveListener> receiveListeners = new CopyOnWriteArrayList<>();
    /**
     * The ryId of the connect under way or done; connect skips a user with the same ryId. init,
     * logout and a failed connect clear it, so the next connect call runs again.
     */
    private String connectingRyId;

    public interface RongMessageCallback {
        void onAttached(Object message);

        void onSuccess(Object message);

        void onError(Object message, Object errorCode);
    }

    /** Gets every received message, stored or not (commands such as match calls are not stored). */
    public interface IReceiveListener {
        /** left: how many more messages of the same batch follow. */
        void onReceived(DisplayMessage message, int left);
    }

    public static RongyunUtily getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        RongIMClient.init(context, APP_KEY);
        // Resets the shared state, so a repeated init starts offline with no connect pending.
        isConnected = false;
        connectingRyId = null;
        RongIMClient.setConnectionStatusListener(status -> {
            isConnected = status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
            // Only CONNECTED and CONNECTING keep their own state; every other status is posted as
            // DISCONNECTED, and an event goes out for each change the client reports.
            int state = isConnected ? ImServiceConnectChangeEvent.CONNECTED
                    : status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING
                    ? ImServiceConnectChangeEvent.CONNECTING : ImServiceConnectChangeEvent.DISCONNECTED;
            LogUtil.info(TAG, "connection " + status);
            EventBus.getDefault().post(new ImServiceConnectChangeEvent(state));
        });
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            // One wrapper is shared by all listeners and the event, so a change that one listener
            // makes to it is seen by the rest.
            DisplayMessage displayMessage = new DisplayMessage(message);
            for (IReceiveListener listener : receiveListeners) {
                listener.onReceived(displayMessage, left);
            }
            // Listeners see every message, but only content types the client persists reach
            // GetMessageEvent.
            if (MessageContent.isPersisted(message.getContent())) {
                EventBus.getDefault().post(new GetMessageEvent(displayMessage));
            }
            return false;
        });
        RongIMClient.setOnRecallMessageListener((message, notice) -> {
            // The recalled message is wrapped and posted; the recall notice itself is not passed
            // on.
            EventBus.getDefault().post(new RecallMessageEvent(new DisplayMessage(message)));
            return false;
        });
    }

    public void addReceiveListener(IReceiveListener listener) {
        receiveListeners.add(listener);
    }

    public void removeReceiveListener(IReceiveListener listener) {
        receiveListeners.remove(listener);
    }

    /** Connects the user once; a user without IM credentials stays offline. */
    public void connect(UserInfo user) {
        // Returns early for a null user, an empty token, or the ryId already being connected.
        // Since TextUtils.equals treats two nulls as equal, a user with a null ryId is also
        // skipped while nothing is pending.
        if (user == null || TextUtils.isEmpty(user.ryToken) || TextUtils.equals(user.ryId, connectingRyId)) {
            return;
        }
        // Set before the client call, so a second connect for the same user made while this one is
        // in flight is skipped.
        connectingRyId = user.ryId;
        RongIMClient.connect(user.ryToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                EventBus.getDefault().post(new RongyunDatabaseOpenedEvent());
            }

            @Override
            public void onSuccess(String userId) {
                // isConnected is not set here; the connection status listener from init owns it.
                LogUtil.info(TAG, "connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.warn(TAG, "connect failed: " + errorCode);
                // Clearing the guard lets the next connect for this user try again.
                connectingRyId = null;
            }
        });
    }

    public void logout() {
        // The guard and the flag are cleared before the client logs out, so a connect right after
        // logout is not skipped.
        connectingRyId = null;
        isConnected = false;
        RongIMClient.getInstance().logout();
    }

    /**
     * The user's conversations, top ones first, then the latest first, each private one with its other user (stored, else
     * fetched); null when not connected. Off the main thread.
     */
    public List<DisplayConversation> getConversationList() {
        // Goes through await, so the list is seen only when the client answers during the call. It
        // asks for private, group and system conversations, and an error leaves list null.
        List<Conversation> list = await(cb -> RongIMClient.getInstance().getConversationList(cb,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM));
        if (list == null) {
            return null;
        }
        List<DisplayConversation> out = new ArrayList<>();
        for (Conversation c : list) {
            DisplayConversation conversation = new DisplayConversation(c);
            if (conversation.getConversationType() == DisplayConversation.DisplayConversationType.PRIVATE) {
                try {
                    // The other user is looked up with the conversation's target id used as a
                    // ryId. When the lookup throws, the conversation is still listed, just without
                    // a user.
                    conversation.setConversationUser(ProviderFactory.getInstance().getRelationProvider()
                            .getUserBaseByRyId(conversation.getTargetId()));
                } catch (Exception e) {
                    LogUtil.warn(TAG, "no user for " + conversation.getTargetId() + ": " + e.getMessage());
                }
            }
            out.add(conversation);
        }
        return out;
    }

    /** Sends a message; the callback gets the DisplayMessage, and a sent one is posted as SendMessageEvent. */
    public void sendMessage(DisplayConversation.DisplayConversationType type, String targetId, MessageContent content,
                            RongMessageCallback callback) {
        // Message.obtain ties the content to the target and to the IM conversation type mapped
        // from the app's type.
        RongIMClient.getInstance().sendMessage(Message.obtain(targetId, type.toImType(), content), null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        if (callback != null) {
                            callback.onAttached(new DisplayMessage(message));
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        DisplayMessage sent = new DisplayMessage(message);
                        if (callback != null) {
                            callback.onSuccess(sent);
                        }
                        // Posted on every successful send, even with no callback, so other screens
                        // learn of it.
                        EventBus.getDefault().post(new SendMessageEvent(sent));
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onError(new DisplayMessage(message), errorCode);
                        }
                    }
                });
    }

    /** Takes the conversation off the list; its messages stay. */
    public void removeConversation(DisplayConversation.DisplayConversationType type, String targetId) {
        // A null callback is passed, so the result of the removal is not reported.
        RongIMClient.getInstance().removeConversation(type.toImType(), targetId, null);
    }

    /** Deletes the conversation's messages. */
    public void clearMessages(DisplayConversation.DisplayConversationType type, String targetId, RongMessageCallback callback) {
        RongIMClient.getInstance().clearMessages(type.toImType(), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                // The callback must not be null here. Success passes the client's Boolean, and an
                // error passes a null message with the ErrorCode.
                callback.onSuccess(ok);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                callback.onError(null, e);
            }
        });
    }

    /** When the user listened to a voice message; kept with the message. */
    public void setMessageReadTime(DisplayMessage message, long time, RongIMClient.ResultCallback<Boolean> callback) {
        // Only the wrapped Message object changes: no client call is made, and the callback is
        // told true at once.
        message.getMessage().setReadTime(time);
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** Stores the message's received state (read, listened) in the IM. */
    public void setMessageReceivedStatus(DisplayMessage message, RongIMClient.ResultCallback<Boolean> callback) {
        // Sends the received status already on the message, so a caller sets it on the message
        // first.
        RongIMClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), callback);
    }

    /** Marks the conversation's messages read, then posts ReadStatusEvent. */
    public void clearUnread(DisplayConversation.DisplayConversationType type, String targetId) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type.toImType(), targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                // The event goes out only after the client confirms; a failure is only logged, and
                // no event is posted.
                EventBus.getDefault().post(new ReadStatusEvent(type, targetId));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                LogUtil.warn(TAG, "clear unread failed: " + e);
            }
        });
    }

    /**
     * Lets a lambda start one client call with the SyncCallback that await supplies.
     */
    public interface Call<T> {
        void run(RongIMClient.SyncCallback<T> callback);
    }

    /** Runs a store call whose answer comes on this thread; null on error. */
    public static <T> T await(Call<T> call) {
        // A one-element array, because the anonymous callback cannot assign a local variable; it
        // stays null unless onSuccess runs.
        Object[] result = new Object[1];
        call.run(new RongIMClient.SyncCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result[0] = t;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                LogUtil.warn(TAG, "store call failed: " + e);
            }
        });
        // Read right after run returns, so the value is whatever onSuccess stored during run. A
        // success carrying null cannot be told apart from an error.
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
