/*
 * Wraps the IM's conversation calls for callers. getConversations copies RongyunUtily's list, and
 * the other calls wait through RongyunUtily.await for the IM callback and turn its answer into a
 * plain result.
 */
package vchat.faceme.message.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;

/**
 * The user's conversations in the IM store. Calls run on the caller's thread and answer null when the IM is
 * not connected.
 */
public class MessageModleImpl {
    public MessageModleImpl(Context context) {
    }

    public List<DisplayConversation> getConversations() {
        List<DisplayConversation> list = RongyunUtily.getInstance().getConversationList();
        // A null list stays null; otherwise callers get a copy they can change.
        return list == null ? null : new ArrayList<>(list);
    }

    public DisplayConversation getConversation(DisplayConversation.DisplayConversationType type, String targetId) {
        Conversation c = RongyunUtily.await(cb -> RongIMClient.getInstance().getConversation(type.toImType(), targetId, cb));
        return c == null ? null : new DisplayConversation(c);
    }

    public int getTotalUnreadCount() {
        Integer count = RongyunUtily.await(cb -> RongIMClient.getInstance().getTotalUnreadCount(cb));
        // No answer reads as zero unread.
        return count == null ? 0 : count;
    }

    public boolean setTop(DisplayConversation.DisplayConversationType type, String targetId, boolean top) {
        Boolean done = RongyunUtily.await(cb -> RongIMClient.getInstance().setConversationToTop(type.toImType(), targetId, top, cb));
        // A null answer counts as not set.
        return done != null && done;
    }
}
