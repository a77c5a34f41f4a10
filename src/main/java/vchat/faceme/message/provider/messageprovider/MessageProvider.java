/*
 * Implements the message-module service that other modules reach through its route path. It
 * reports the conversation currently open and clears unread counts for private chats. It wipes
 * system, private or group conversations through the Rongyun helper: each clear method starts
 * emptying the messages and then asks for the conversation entry to be removed. Message clears and
 * friend deletions are announced to the rest of the app as EventBus events rather than handled
 * here.
 */
package vchat.faceme.message.provider.messageprovider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.DeleteFriendEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.message.IMessageProvider;

@Route(path = "/message/model/handle")
public class MessageProvider implements IMessageProvider {
    @Override
    public void init(Context context) {

    }

    @Override
    public String getCurrentConversationId() {
        // Delegates to the conversation singleton, so the result is whatever target that provider
        // last recorded; nothing is cached in this class.
        return ConversationProvider.getInstance().getCurrentTargetId();
    }

    @Override
    public void clearSystemConversation(String targetId) {
        clearMessages(DisplayConversation.DisplayConversationType.SYSTEM, targetId);
        // Removal is issued straight after the clear is requested, without waiting for the clear
        // callback.
        RongyunUtily.getInstance().removeConversation(DisplayConversation.DisplayConversationType.SYSTEM, targetId);
    }

    @Override
    public void clearPrivateConversation(String targetId) {
        clearMessages(DisplayConversation.DisplayConversationType.PRIVATE, targetId);
        RongyunUtily.getInstance().removeConversation(DisplayConversation.DisplayConversationType.PRIVATE, targetId);
    }

    @Override
    public void clearGroupConversation(String targetId) {
        clearMessages(DisplayConversation.DisplayConversationType.GROUP, targetId);
        RongyunUtily.getInstance().removeConversation(DisplayConversation.DisplayConversationType.GROUP, targetId);
    }

    /**
     * Success is the only outcome reported: a GetMessageEvent with isClear set and the target id
     * is posted for subscribers. Attach and error callbacks do nothing, so a failed clear posts no
     * event.
     */
    public void clearMessages(DisplayConversation.DisplayConversationType type, String targetId) {
        RongyunUtily.getInstance().clearMessages(type, targetId, new RongyunUtily.RongMessageCallback() {
            @Override
            public void onAttached(Object message) {

            }

            @Override
            public void onSuccess(Object message) {
                GetMessageEvent messageEvent = new GetMessageEvent();
                messageEvent.isClear = true;
                messageEvent.setTargetId(targetId);
                EventBus.getDefault().post(messageEvent);
            }

            @Override
            public void onError(Object message, Object errorCode) {

            }
        });
    }

    @Override
    public void markRead(long userId, int type) {
        // Unread counts are keyed by the user's Rongyun id, so the numeric id is first resolved to
        // a locally stored user; with no local record the call does nothing.
        UserBase user = ProviderFactory.getInstance().getRelationProvider().getLocalUserBase(userId);
        if (user != null) {
            RongyunUtily.getInstance().clearUnread(DisplayConversation.DisplayConversationType.PRIVATE, user.getRyId());
        }
    }

    @Override
    public void deleteFriend(long userId) {
        // Nothing is deleted here; the event carries the id to whichever subscriber performs the
        // removal.
        DeleteFriendEvent messageEvent = new DeleteFriendEvent();
        messageEvent.setUserId(userId);
        EventBus.getDefault().post(messageEvent);
    }
}
