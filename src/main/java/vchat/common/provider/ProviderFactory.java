package vchat.common.provider;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.provider.call.ICallProvider;
import vchat.common.provider.contacts.IRelationProvider;
import vchat.common.provider.group_chat.IGroupChatProvider;

/**
 * Reaches the providers that other modules register with ARouter.
 */
public class ProviderFactory {
    private static final String CONTACTS_PROVIDER = "/contacts/model/interface";
    private static final String CALL_PROVIDER = "/video/provider/call";
    private static final ProviderFactory INSTANCE = new ProviderFactory();
    private final InputProvider inputProvider = new InputProvider();

    public static ProviderFactory getInstance() {
        return INSTANCE;
    }

    public IRelationProvider getRelationProvider() {
        return (IRelationProvider) ARouter.getInstance().build(CONTACTS_PROVIDER).navigation();
    }

    public IGroupChatProvider getGroupChatProvider() {
        return getRelationProvider().groupChatProvider();
    }

    public ICallProvider getCallProvider() {
        return (ICallProvider) ARouter.getInstance().build(CALL_PROVIDER).navigation();
    }

    public InputProvider getInputProvider() {
        return inputProvider;
    }
}
