// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served): connects a user by token, keeps each user's
// messages and conversations in memory, hands a message sent to the connected user to its receive listener, and
// answers through the SDK's callbacks (ResultCallback on the main thread, SyncCallback on the caller's).
// RongIMClient.deliver(...) is how another user's message reaches this process (a chat room's only while joined to it).
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;

/**
 * Imitates the SDK's client with no server or database: each user's messages and conversations
 * live in in-memory stores shared by the whole process, deliver and recall act as other users, and
 * the connected user's store answers the queries, unlike the library, which keeps them in a local
 * database and exchanges messages through its servers.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-im");
        t.setDaemon(true);
        return t;
    });

    private static Context appContext;
    private static Map<String, Store> stores = new HashMap<>();
    private static String currentUserId;
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static OnReceiveMessageListener receiveListener;
    private static OnRecallMessageListener recallListener;
    private static ConnectionStatusListener statusListener;
    /** The chat rooms that exist, and those the connected user is in. */
    private static final java.util.Set<String> chatRooms = new java.util.HashSet<>();
    private static final java.util.Set<String> joinedChatRooms = new java.util.HashSet<>();

    public enum ErrorCode {
        IPC_DISCONNECT(-2), RC_NET_UNAVAILABLE(30002), RC_CONN_TOKEN_INCORRECT(31004), PARAMETER_ERROR(33003),
        RC_CHATROOM_NOT_EXIST(23410);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    /** Answered on the calling thread, for callers that wait for the result. */
    public abstract static class SyncCallback<T> extends ResultCallback<T> {
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of this batch follow. */
        boolean onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1), CONNECTED(0), CONNECTING(1), DISCONNECTED(2), TOKEN_INCORRECT(31004);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** A new application starts with an empty store, as a fresh install does. */
    public static synchronized void init(Context context, String appKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // appKey is not used, and a different application context wipes all stores, chat rooms and
        // the login, unlike the library, which keeps its messages in a database across inits.
        if (app != appContext) {
            appContext = app;
            stores = new HashMap<>();
            chatRooms.clear();
            joinedChatRooms.clear();
            currentUserId = null;
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** The token names its user before the '@' (as the app server hands it out). */
    public static void connect(String token, ConnectCallback callback) {
        // The user id is read from the token text before its first '@' with no server check,
        // unlike the library, whose server verifies the token.
        String userId = TextUtils.isEmpty(token) || token.indexOf('@') <= 0 ? null : token.substring(0, token.indexOf('@'));
        if (userId == null) {
            post(() -> callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT));
            return;
        }
        synchronized (RongIMClient.class) {
            currentUserId = userId;
            status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
            store(userId);
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(() -> callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS));
        WORKER.execute(() -> {
            List<Message> pending;
            synchronized (RongIMClient.class) {
                if (!userId.equals(currentUserId)) {
                    return;
                }
                status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                pending = new ArrayList<>(store(userId).pending);
                store(userId).pending.clear();
            }
            post(() -> callback.onSuccess(userId));
            notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            for (int i = 0; i < pending.size(); i++) {
                receive(pending.get(i), pending.size() - 1 - i);
            }
        });
    }

    /** Joins a chat room, creating it when it does not exist; answered on the IM thread. */
    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        // defMessageCount is ignored, so joining brings no earlier messages, unlike the library,
        // which can fetch recent room messages on joining.
        chatRoomCall(chatRoomId, callback, true, true);
    }

    /** Joins a chat room that exists; RC_CHATROOM_NOT_EXIST otherwise. */
    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        chatRoomCall(chatRoomId, callback, false, true);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        chatRoomCall(chatRoomId, callback, false, false);
    }

    private void chatRoomCall(String chatRoomId, OperationCallback callback, boolean create, boolean join) {
        ErrorCode error = null;
        synchronized (RongIMClient.class) {
            if (currentUserId == null) {
                error = ErrorCode.IPC_DISCONNECT;
            } else if (TextUtils.isEmpty(chatRoomId)) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (join) {
                if (create) {
                    chatRooms.add(chatRoomId);
                }
                if (chatRooms.contains(chatRoomId)) {
                    joinedChatRooms.add(chatRoomId);
                } else {
                    error = ErrorCode.RC_CHATROOM_NOT_EXIST;
                }
            } else {
                joinedChatRooms.remove(chatRoomId);
            }
        }
        final ErrorCode answer = error;
        WORKER.execute(() -> {
            if (answer == null) {
                callback.onSuccess();
            } else {
                callback.onError(answer);
            }
        });
    }

    /** A test's own look: whether the connected user is in the chat room. */
    public static synchronized boolean isInChatRoom(String chatRoomId) {
        return joinedChatRooms.contains(chatRoomId);
    }

    public void disconnect() {
        synchronized (RongIMClient.class) {
            currentUserId = null;
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            joinedChatRooms.clear();
        }
        notifyStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void logout() {
        // Does only what disconnect does, unlike the library's logout, which also stops the push
        // notifications that its disconnect keeps.
        disconnect();
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * pushContent and pushData are ignored, unlike the library, which uses them for the push
     * notification of an offline recipient.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String sender;
        synchronized (RongIMClient.class) {
            sender = status == ConnectionStatusListener.ConnectionStatus.CONNECTED ? currentUserId : null;
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(sender == null || TextUtils.isEmpty(message.getTargetId())
                    ? Message.SentStatus.FAILED : Message.SentStatus.SENDING);
            if (currentUserId != null) {
                message.setSenderUserId(currentUserId);
                store(currentUserId).add(message, false);
            }
        }
        if (message.getSentStatus() == Message.SentStatus.FAILED) {
            ErrorCode code = sender == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.PARAMETER_ERROR;
            post(() -> callback.onError(message, code));
            return;
        }
        post(() -> callback.onAttached(message));
        WORKER.execute(() -> {
            synchronized (RongIMClient.class) {
                message.setSentStatus(Message.SentStatus.SENT);
            }
            // Only a private message reaches another user's store; a group or chat room message is
            // marked sent but goes to no one, unlike the library, which sends it to the group or
            // room.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                transmit(message.getTargetId(), sender, message);
            }
            post(() -> callback.onSuccess(message));
        });
    }

    /**
     * Another user (fromUserId) sends a message: to the user toId in a private conversation, or into the group
     * toId, which reaches the connected user. The connected recipient's receive listener gets it at once;
     * one who is not connected gets it at the next connect.
     */
    public static void deliver(String fromUserId, Conversation.ConversationType type, String toId, MessageContent content) {
        Message message = Message.obtain(toId, type, content);
        message.setSenderUserId(fromUserId);
        message.setSentTime(System.currentTimeMillis());
        if (type == Conversation.ConversationType.CHATROOM) {
            // A chat room's messages are not stored; only a connected member gets them.
            boolean member;
            synchronized (RongIMClient.class) {
                member = status == ConnectionStatusListener.ConnectionStatus.CONNECTED && joinedChatRooms.contains(toId);
            }
            if (member) {
                message.setMessageDirection(Message.MessageDirection.RECEIVE);
                message.setSentStatus(Message.SentStatus.SENT);
                WORKER.execute(() -> receive(message, 0));
            }
        } else if (type == Conversation.ConversationType.PRIVATE) {
            transmit(toId, fromUserId, message);
        } else {
            String to;
            synchronized (RongIMClient.class) {
                to = currentUserId;
            }
            if (to != null) {
                transmit(to, toId, message);
            }
        }
    }

    /** Puts a copy of a sent message into the recipient's store, in the conversation targetId. */
    private static void transmit(String recipient, String targetId, Message sent) {
        Message copy = Message.obtain(targetId, sent.getConversationType(), sent.getContent());
        copy.setSenderUserId(sent.getSenderUserId());
        copy.setSentTime(sent.getSentTime());
        copy.setExtra(sent.getExtra());
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        copy.setSentStatus(Message.SentStatus.SENT);
        boolean online;
        synchronized (RongIMClient.class) {
            copy.setReceivedTime(System.currentTimeMillis());
            store(recipient).add(copy, true);
            online = recipient.equals(currentUserId) && status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
            if (!online) {
                store(recipient).pending.add(copy);
            }
        }
        if (online) {
            WORKER.execute(() -> receive(copy, 0));
        }
    }

    private static void receive(Message message, int left) {
        OnReceiveMessageListener listener = receiveListener;
        if (listener != null) {
            listener.onReceived(message, left);
        }
    }

    /** Another user takes back a message they sent; both stores keep a recall notice in its place. */
    public static void recall(String fromUserId, String toId, long sentTime) {
        Message recalled;
        RecallNotificationMessage notice;
        synchronized (RongIMClient.class) {
            recalled = store(toId).messageBySentTime(fromUserId, sentTime);
            if (recalled == null) {
                return;
            }
            notice = new RecallNotificationMessage(fromUserId, System.currentTimeMillis(), recalled.getObjectName());
            recalled.setContent(notice);
            Message own = store(fromUserId).messageBySentTime(fromUserId, sentTime);
            if (own != null) {
                own.setContent(notice);
            }
        }
        OnRecallMessageListener listener = recallListener;
        if (listener != null && toId.equals(currentUserId)) {
            WORKER.execute(() -> listener.onMessageRecalled(recalled, notice));
        }
    }

    public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
        RecallNotificationMessage notice;
        synchronized (RongIMClient.class) {
            if (currentUserId == null || message.getMessageDirection() != Message.MessageDirection.SEND) {
                answerError(callback, currentUserId == null ? ErrorCode.IPC_DISCONNECT : ErrorCode.PARAMETER_ERROR);
                return;
            }
            notice = new RecallNotificationMessage(currentUserId, System.currentTimeMillis(), message.getObjectName());
            Message own = store(currentUserId).message(message.getMessageId());
            if (own != null) {
                own.setContent(notice);
            }
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                Message theirs = store(message.getTargetId()).messageBySentTime(currentUserId, message.getSentTime());
                if (theirs != null) {
                    theirs.setContent(notice);
                }
            }
        }
        message.setContent(notice);
        answer(callback, notice);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        Store store = connectedStore(callback);
        if (store != null) {
            List<Conversation> list;
            synchronized (RongIMClient.class) {
                list = store.conversations(Arrays.asList(types));
            }
            answer(callback, list);
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            Conversation c;
            synchronized (RongIMClient.class) {
                c = store.conversation(type, targetId);
            }
            answer(callback, c);
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            List<Message> list;
            synchronized (RongIMClient.class) {
                list = store.history(type, targetId, oldestMessageId, count);
            }
            answer(callback, list);
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            int count;
            synchronized (RongIMClient.class) {
                Conversation c = store.conversation(type, targetId);
                count = c == null ? 0 : c.getUnreadMessageCount();
            }
            answer(callback, count);
        }
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            int count;
            synchronized (RongIMClient.class) {
                count = store.totalUnread();
            }
            answer(callback, count);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            synchronized (RongIMClient.class) {
                store.clearUnread(type, targetId);
            }
            answer(callback, true);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            boolean found;
            synchronized (RongIMClient.class) {
                Conversation c = store.conversation(type, targetId);
                found = c != null;
                if (found) {
                    c.setTop(isTop);
                }
            }
            answer(callback, found);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            boolean removed;
            synchronized (RongIMClient.class) {
                removed = store.removeConversation(type, targetId);
            }
            answer(callback, removed);
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            synchronized (RongIMClient.class) {
                store.clearMessages(type, targetId);
            }
            answer(callback, true);
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            synchronized (RongIMClient.class) {
                store.deleteMessages(messageIds);
            }
            answer(callback, true);
        }
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            boolean found;
            synchronized (RongIMClient.class) {
                Message m = store.message(messageId);
                found = m != null;
                if (found) {
                    m.setExtra(value);
                }
            }
            answer(callback, found);
        }
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        Store store = connectedStore(callback);
        if (store != null) {
            boolean found;
            synchronized (RongIMClient.class) {
                Message m = store.message(messageId);
                found = m != null;
                if (found) {
                    m.setReceivedStatus(receivedStatus);
                }
            }
            answer(callback, found);
        }
    }

    private static Store store(String userId) {
        return stores.computeIfAbsent(userId, id -> new Store());
    }

    private static Store connectedStore(ResultCallback<?> callback) {
        synchronized (RongIMClient.class) {
            if (currentUserId != null) {
                return store(currentUserId);
            }
        }
        answerError(callback, ErrorCode.IPC_DISCONNECT);
        return null;
    }

    private static <T> void answer(ResultCallback<T> callback, T result) {
        if (callback instanceof SyncCallback) {
            callback.onSuccess(result);
        } else if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    private static void answerError(ResultCallback<?> callback, ErrorCode code) {
        if (callback instanceof SyncCallback) {
            callback.onError(code);
        } else if (callback != null) {
            post(() -> callback.onError(code));
        }
    }

    private static void notifyStatus(ConnectionStatusListener.ConnectionStatus s) {
        ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            WORKER.execute(() -> listener.onChanged(s));
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
