// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served): one user's messages and conversations, kept in memory.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

final class Store {
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /** Received while the user was not connected; handed over at the next connect. */
    final List<Message> pending = new ArrayList<>();
    private int nextMessageId = 1;

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    /** Stores a message (if its type is persisted) and updates its conversation; answers it with its id. */
    Message add(Message message, boolean counted) {
        message.setMessageId(nextMessageId++);
        if (!MessageContent.isPersisted(message.getContent())) {
            return message;
        }
        messages.add(message);
        Conversation c = conversations.get(key(message.getConversationType(), message.getTargetId()));
        if (c == null) {
            c = new Conversation();
            c.setConversationType(message.getConversationType());
            c.setTargetId(message.getTargetId());
            conversations.put(key(message.getConversationType(), message.getTargetId()), c);
        }
        c.setLatestMessage(message);
        if (counted && MessageContent.isCounted(message.getContent())) {
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        }
        return message;
    }

    Conversation conversation(Conversation.ConversationType type, String targetId) {
        return conversations.get(key(type, targetId));
    }

    /** Top ones first, then the latest first. */
    List<Conversation> conversations(List<Conversation.ConversationType> types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (types.isEmpty() || types.contains(c.getConversationType())) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparing(Conversation::isTop).reversed()
                .thenComparing(Comparator.comparingLong(Store::time).reversed()));
        return list;
    }

    private static long time(Conversation c) {
        return Math.max(c.getSentTime(), c.getReceivedTime());
    }

    Message message(int messageId) {
        for (Message m : messages) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    Message messageBySentTime(String senderUserId, long sentTime) {
        for (Message m : messages) {
            if (sentTime == m.getSentTime() && senderUserId.equals(m.getSenderUserId())) {
                return m;
            }
        }
        return null;
    }

    /** Newest first, older than the given message id (all when it is -1), at most count. */
    List<Message> history(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message m = messages.get(i);
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)
                    && (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) {
                list.add(m);
            }
        }
        return list;
    }

    void clearUnread(Conversation.ConversationType type, String targetId) {
        Conversation c = conversation(type, targetId);
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        for (Message m : messages) {
            if (m.getConversationType() == type && m.getTargetId().equals(targetId)
                    && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                m.getReceivedStatus().setRead();
            }
        }
    }

    int totalUnread() {
        int total = 0;
        for (Conversation c : conversations.values()) {
            total += c.getUnreadMessageCount();
        }
        return total;
    }

    boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return conversations.remove(key(type, targetId)) != null;
    }

    void clearMessages(Conversation.ConversationType type, String targetId) {
        messages.removeIf(m -> m.getConversationType() == type && m.getTargetId().equals(targetId));
        Conversation c = conversation(type, targetId);
        if (c != null) {
            c.setLatestMessage(null);
            c.setUnreadMessageCount(0);
        }
    }

    void deleteMessages(int[] messageIds) {
        for (int id : messageIds) {
            Iterator<Message> it = messages.iterator();
            while (it.hasNext()) {
                Message m = it.next();
                if (m.getMessageId() == id) {
                    it.remove();
                    refreshLatest(m.getConversationType(), m.getTargetId());
                }
            }
        }
    }

    private void refreshLatest(Conversation.ConversationType type, String targetId) {
        Conversation c = conversation(type, targetId);
        if (c == null) {
            return;
        }
        List<Message> last = history(type, targetId, -1, 1);
        c.setLatestMessage(last.isEmpty() ? null : last.get(0));
    }
}
