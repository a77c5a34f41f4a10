/*
 * Saves a user loaded from the server over its stored copy on a background thread, then hands the
 * same user to the callback.
 */
package vchat.common.manager;

import vchat.common.greendao.user.User;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.contacts.model.UserInternalProvider;

/**
 * Keeps the stored copy of a contact current: a user just loaded from the server is saved over it.
 */
public class ContactUpdateManager {
    public interface Callback {
        void onUpdated(User user);
    }

    private static final ContactUpdateManager INSTANCE = new ContactUpdateManager();

    public static ContactUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The relation provider must be a UserInternalProvider for the cast to hold. A failure goes to
     * onError, which does nothing, so the callback is then never called. A null callback is
     * allowed.
     */
    public void updateContact(User user, Callback callback) {
        RxTools2Kt.exec(new IExec<User>() {
            @Override
            public User doInBackground() {
                ((UserInternalProvider) ProviderFactory.getInstance().getRelationProvider()).saveUserBase(user);
                return user;
            }

            @Override
            public void onSuccess(User result) {
                if (callback != null) {
                    callback.onUpdated(result);
                }
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }
}
