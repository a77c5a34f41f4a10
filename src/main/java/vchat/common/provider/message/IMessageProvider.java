package vchat.common.provider.message;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The messages module as other modules reach it (ARouter /message/model/handle).
 */
public interface IMessageProvider extends IProvider {
    String getCurrentConversationId();

    void clearSystemConversation(String targetId);

    void clearPrivateConversation(String targetId);

    void clearGroupConversation(String targetId);

    void deleteFriend(long userId);

    /** Marks the private conversation with this stored user read. */
    void markRead(long userId, int type);
}
