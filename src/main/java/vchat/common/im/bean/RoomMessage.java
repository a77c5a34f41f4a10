package vchat.common.im.bean;

import io.rong.imlib.model.MessageContent;

import vchat.common.entity.WebLink;

/**
 * A row of a voice room's message list: type 1 a room notification (notifyAction 2 announcement changed,
 * 3 a user joined, 5 the announcement), 2 a chat message, 3 the welcome, 4 time-up, 6 a gift, 8 a web link.
 */
public class RoomMessage {
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_GIFT = 6;

    private int type;
    private int notifyAction;
    private String textContent;
    private MessageContent content;
    private WebLink webLink;
    private String senderId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNotifyAction() {
        return notifyAction;
    }

    public void setNotifyAction(int notifyAction) {
        this.notifyAction = notifyAction;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public MessageContent getMessageContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public WebLink getWebLink() {
        return webLink;
    }

    public void setWebLink(WebLink webLink) {
        this.webLink = webLink;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
