/*
 * Abstract base shared by contact search presenters; its constructor only queries the current user
 * id from the provider factory.
 */
package vchat.contacts.search.base;

import vchat.common.mvp.ForegroundPresenter;
import vchat.common.provider.ProviderFactory;

/**
 * 联系人搜索基类
 *
 */
public abstract class SearchBasePresent<T> extends ForegroundPresenter<T> {

    public SearchBasePresent() {
        ProviderFactory.getInstance().getCurrentUserId();
    }

}
