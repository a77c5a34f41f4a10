/*
 * Drives the conversation screen, whose message list, adapter and layout manager the caller passes
 * into each call. History comes in pages from RongIMClient, with the oldest shown message id as
 * the cursor. Every text, voice, image, forwarded or resent message goes through send. Its
 * callbacks append the row when the message is stored, replace it by message id when the IM
 * answers, and keep a failed one in the list. Received messages are appended only for the target
 * loaded last, and group lookups run as a background Exec before navigating.
 */
package vchat.faceme.message.presenter;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.KlCore;

import java.util.List;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import vchat.common.constant.Values;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.ConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A conversation's messages: pages of history from the IM store, sending, resending, forwarding and reading.
 * A sent message shows as soon as it is stored and its row is updated when the IM answers.
 */
public class ConversationPresenterImpl extends ForegroundPresenter<ConversationActivity<?>> {
    /**
     * This is the size of the first page; loadMoreMessages takes its own count.
     */
    static final int PAGE_SIZE = 20;
    /** The oldest message shown, the cursor of the next older page; -1 before the first page. */
    private int oldestMessageId = -1;
    /**
     * Set by loadMessages and used by forwardMessages and insertMessage. The empty start value
     * matches no message with a non-empty target.
     */
    private int conversationType = Values.CONVERSATION_TYPE_PRIVATE;
    private String targetId = "";

    public static DisplayConversation.DisplayConversationType typeOf(int conversationType) {
        // Any code other than group or system, including unknown ones, maps to PRIVATE.
        if (conversationType == Values.CONVERSATION_TYPE_GROUP) {
            return DisplayConversation.DisplayConversationType.GROUP;
        } else if (conversationType == Values.CONVERSATION_TYPE_SYSTEM) {
            return DisplayConversation.DisplayConversationType.SYSTEM;
        }
        return DisplayConversation.DisplayConversationType.PRIVATE;
    }

    public void loadMessages(long lastSentTime, int conversationType, String targetId, boolean hasMore) {
        // A new conversation restarts paging from the newest messages.
        oldestMessageId = -1;
        this.conversationType = conversationType;
        this.targetId = targetId;
        loadPage(conversationType, targetId, PAGE_SIZE);
    }

    public void loadMoreMessages(long lastSentTime, int conversationType, String targetId, int count, boolean hasMore) {
        // Continues from the cursor the last page left, and keeps the stored conversation and
        // target.
        loadPage(conversationType, targetId, count);
    }

    private void loadPage(int conversationType, String targetId, int count) {
        RongIMClient.getInstance().getHistoryMessages(typeOf(conversationType).toImType(), targetId, oldestMessageId, count,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        // The last message of a page is its oldest, so it becomes the cursor. An
                        // empty page leaves the cursor as it is, so the next request asks from the
                        // same place.
                        if (!list.isEmpty()) {
                            oldestMessageId = list.get(list.size() - 1).getMessageId();
                        }
                        java.util.ArrayList<DisplayMessage> page = new java.util.ArrayList<>();
                        for (Message m : list) {
                            page.add(new DisplayMessage(m));
                        }
                        // The view may be detached by the time the IM answers, and the page is
                        // dropped then.
                        if (view != null) {
                            view.onMessagesLoaded(page);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        if (view != null) {
                            // A failed page only ends the refresh; the list stays as it was.
                            view.finishRefresh();
                        }
                    }
                });
    }

    public boolean sendTextMessage(int conversationType, String targetId, Object targetInfo, String text,
                                   ConversationAdapter adapter, LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        send(conversationType, targetId, TextMessage.obtain(text), adapter, layoutManager, messages);
        // Answers true as soon as the message is handed over; a failure shows later as a failed
        // row.
        return true;
    }

    public void sendVoiceMessage(int conversationType, String targetId, Object targetInfo, String file, long length,
                                 ConversationAdapter adapter, LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        // The length in milliseconds is rounded to whole seconds: 1499 gives 1, and 1500 gives 2.
        send(conversationType, targetId, BaseVoiceMessageBean.obtain(file, (int) Math.round(length / 1000.0)),
                adapter, layoutManager, messages);
    }

    public void sendMediaMessages(int conversationType, String targetId, Object targetInfo, List<String> medias,
                                  ConversationAdapter adapter, LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        for (String media : medias) {
            // Sends one image message per path, in list order.
            send(conversationType, targetId, ImImageBean.obtain(media), adapter, layoutManager, messages);
        }
    }

    /** Sends each message's content again into the conversation on screen. */
    public void forwardMessages(Object targetInfo, List<DisplayMessage> forwarded, ConversationAdapter adapter,
                                LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        for (DisplayMessage m : forwarded) {
            // Each message goes to the stored conversation, not to where the forwarded message
            // came from.
            send(conversationType, targetId, m.getContent(), adapter, layoutManager, messages);
        }
    }

    /** Takes the failed row out and sends its content again. */
    public void resendMessage(int conversationType, String targetId, Object targetInfo, DisplayMessage message,
                              ConversationAdapter adapter, LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        // The old row is dropped so the resend's own row is not a second copy. If the row is
        // already gone, the content is still sent.
        int pos = indexOf(messages, message.getMessageId());
        if (pos >= 0) {
            messages.remove(pos);
            adapter.notifyDataSetChanged();
        }
        send(conversationType, targetId, message.getContent(), adapter, layoutManager, messages);
    }

    public void insertMessage(DisplayMessage message, Object extra, ConversationAdapter adapter,
                              LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        // A forward's event carries no message.
        if (message != null && targetId.equals(message.getTargetId())) {
            // Only a message for the target on screen is added.
            messages.add(message);
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(messages.size());
        }
    }

    public void updateMessage(DisplayMessage message, ConversationAdapter adapter, LinearLayoutManager layoutManager,
                              List<DisplayMessage> messages) {
        // Looks the row up by message id, and a message with no row is ignored.
        int pos = indexOf(messages, message.getMessageId());
        if (pos >= 0) {
            messages.set(pos, message);
            // Only that row is rebound.
            adapter.notifyItemChanged(pos);
        }
    }

    /** A received message of the conversation on screen; subclasses react to what it says. */
    public void handleReceivedMessage(int conversationType, boolean onScreen, DisplayMessage message) {
    }

    public void markMessagesRead(int conversationType, String targetId) {
        // Clears the unread count for the conversation given by its code.
        RongyunUtily.getInstance().clearUnread(typeOf(conversationType), targetId);
    }

    public void updateConversation(DisplayConversation.DisplayConversationType type, String targetId) {
        // Does the same clearing, with the display type given directly.
        RongyunUtily.getInstance().clearUnread(type, targetId);
    }

    public void updateUserInfo(Set<Long> userIds, ConversationAdapter adapter, List<DisplayMessage> messages) {
        // Redraws every row, whatever ids changed.
        adapter.notifyDataSetChanged();
    }

    /** A shared group card opens that group's chat. */
    public void openCardInfo(ImCardInfoBean info) {
        // The card's targetId goes along as the target of the group conversation route.
        ARouter.getInstance().build("/message/groupconversation/detail")
                .withString("targetId", info.getTargetId())
                .navigation();
    }

    /** The detail of the group whose IM group the chat is. */
    public void openGroupDetail(String targetId) {
        // The group info is read from the provider in the background, and on success the detail
        // opens with the group's numeric id.
        exec(new Exec<GroupChatInfo<GroupChatMember>>() {
            @Override
            protected GroupChatInfo<GroupChatMember> doInBackground() {
                return ProviderFactory.getInstance().getGroupChatProvider().getGroupInfo(targetId);
            }

            @Override
            protected void onSuccess(GroupChatInfo<GroupChatMember> info) {
                ARouter.getInstance().build("/message/group_detail").withLong("group_chat_groupid", info.getGroupId())
                        .navigation(getContext());
            }
        });
    }

    public String getGreetingText() {
        return KlCore.getContext().getString(R.string.chat_greeting);
    }

    public void destroy() {
        // Only detaches the view; nothing else is released.
        detachView();
    }

    protected void send(int conversationType, String targetId, MessageContent content, ConversationAdapter adapter,
                        LinearLayoutManager layoutManager, List<DisplayMessage> messages) {
        RongyunUtily.getInstance().sendMessage(typeOf(conversationType), targetId, content,
                new RongyunUtily.RongMessageCallback() {
                    @Override
                    public void onAttached(Object message) {
                        // The stored message becomes a new row at the end, and the list scrolls
                        // down.
                        messages.add((DisplayMessage) message);
                        adapter.notifyDataSetChanged();
                        layoutManager.scrollToPosition(messages.size());
                    }

                    @Override
                    public void onSuccess(Object message) {
                        // The row added on attach is replaced by the sent message, then the
                        // onMessageSent hook runs.
                        updateMessage((DisplayMessage) message, adapter, layoutManager, messages);
                        onMessageSent((DisplayMessage) message);
                    }

                    @Override
                    public void onError(Object message, Object errorCode) {
                        DisplayMessage failed = (DisplayMessage) message;
                        // A message that failed before it was attached has no row yet, so it is
                        // appended. Otherwise its row is replaced to show the failure.
                        if (indexOf(messages, failed.getMessageId()) < 0) {
                            messages.add(failed);
                            adapter.notifyDataSetChanged();
                        } else {
                            updateMessage(failed, adapter, layoutManager, messages);
                        }
                    }
                });
    }

    /** A message of this conversation reached the IM. */
    protected void onMessageSent(DisplayMessage message) {
    }

    static int indexOf(List<DisplayMessage> messages, int messageId) {
        // Scans from the end, where recent rows sit, and answers the first match or -1.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }
}
