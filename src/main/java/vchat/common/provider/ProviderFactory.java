/*
 * A single shared instance that looks up the contacts, message and call providers by their ARouter
 * paths on each call. It also keeps one InputProvider of its own. The group chat provider is
 * reached through the relation provider, and the current user id comes from UserManager.
 */
package vchat.common.provider;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.provider.call.ICallProvider;
import vchat.common.provider.contacts.IRelationProvider;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.common.provider.message.IMessageProvider;

/**
 * Reaches the providers that other modules register with ARouter.
 */
public class ProviderFactory {
    /**
     * These must match the paths the providers' modules register with ARouter.
     */
    private static final String CONTACTS_PROVIDER = "/contacts/model/interface";
    private static final String CALL_PROVIDER = "/video/provider/call";
    private static final String MESSAGE_PROVIDER = "/message/model/handle";
    private static final ProviderFactory INSTANCE = new ProviderFactory();
    private final InputProvider inputProvider = new InputProvider();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    /** The logged-in user's id, 0 when no one is logged in. */
    public long getCurrentUserId() {
        UserInfo info = UserManager.getInstance().getUserInfo();
        return info == null ? 0 : info.userId;
    }

    public IRelationProvider getRelationProvider() {
        // Looked up anew on each call rather than kept in a field here.
        return (IRelationProvider) ARouter.getInstance().build(CONTACTS_PROVIDER).navigation();
    }

    public IGroupChatProvider getGroupChatProvider() {
        // Depends on the relation provider being registered, since the group chat provider has no
        // route of its own here.
        return getRelationProvider().groupChatProvider();
    }

    public IMessageProvider getConversationProvider() {
        return (IMessageProvider) ARouter.getInstance().build(MESSAGE_PROVIDER).navigation();
    }

    public ICallProvider getCallProvider() {
        return (ICallProvider) ARouter.getInstance().build(CALL_PROVIDER).navigation();
    }

    public InputProvider getInputProvider() {
        return inputProvider;
    }
}
