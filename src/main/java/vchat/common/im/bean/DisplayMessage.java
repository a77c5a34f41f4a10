/*
 * Wraps one RongIM Message and reads its fields in the app's own terms, such as the direction, the
 * conversation type and a failed send. The setters write through to the same Message, so every
 * holder of it sees the change.
 */
package vchat.common.im.bean;

import android.text.TextUtils;

import com.kevin.core.utils.GsonUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import vchat.common.greendao.im.MessageExtra;

/**
 * A stored or received IM message as the app shows it.
 */
public class DisplayMessage {
    public enum DisplayMessageDirection {
        SEND,
        RECEIVE
    }

    /**
     * Held, not copied: changes made here and through getMessage reach the same object.
     */
    private final Message message;

    public DisplayMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public DisplayConversation.DisplayConversationType getConversationType() {
        return DisplayConversation.DisplayConversationType.of(message.getConversationType());
    }

    public DisplayMessageDirection getMessageDirection() {
        // Any direction other than SEND is treated as RECEIVE.
        return message.getMessageDirection() == Message.MessageDirection.SEND
                ? DisplayMessageDirection.SEND : DisplayMessageDirection.RECEIVE;
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public long getReceivedTime() {
        return message.getReceivedTime();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public boolean isSendFailed() {
        // Only the FAILED status counts; any other sent status is not a failure.
        return message.getSentStatus() == Message.SentStatus.FAILED;
    }

    public long getReadTime() {
        return message.getReadTime();
    }

    public void setReadTime(long readTime) {
        message.setReadTime(readTime);
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    /** The message's extra read as the app's MessageExtra; null when it has none. */
    public MessageExtra getMessageExtra() {
        // A null or empty extra gives null. Otherwise the extra is parsed from JSON on every call,
        // so changes to the returned object are kept only through setMessageExtra.
        return TextUtils.isEmpty(message.getExtra()) ? null : GsonUtil.fromJson(message.getExtra(), MessageExtra.class);
    }

    public void setMessageExtra(MessageExtra extra) {
        // Replaces the whole extra with the object's JSON.
        message.setExtra(GsonUtil.toJson(extra));
    }
}
