/*
 * Shared setup for the contacts model tests: logs three accounts in on the test server, makes the
 * last one the owner, and resolves the relation provider and storage context the app uses. The
 * test instance registers on the default event bus and records every event it receives, so tests
 * can wait for and read the latest event of a type. The owner's preference file is cleared before
 * and after each test so no sync time leaks between them.
 */
package vchat.contacts.model;

import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.http.net.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImInviteNtfVisitor;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;
import vchat.faceme.AppTestCase;

/** The logged-in owner, two other users on the server, and the contacts provider as the app reaches it. */
public abstract class ContactsTestCase extends AppTestCase {
    protected UserInternalProvider provider;
    protected StorageContext ctx;
    protected UserInfo bob, ann, me;
    /**
     * Events can arrive on background threads while the test thread streams the list, hence a
     * copy-on-write list.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void logIn() {
        bob = login("2025550101");
        ann = login("2025550102");
        // The owner logs in last and is then saved as the current user, so the provider works for
        // this account.
        me = login("2025550100");
        UserManager.getInstance().saveUserInfo(me);
        // Clears any sync time left by an earlier run so each test starts from a full sync.
        SPUtils.getInstance(String.valueOf(me.userId)).clear();
        provider = (UserInternalProvider) ProviderFactory.getInstance().getRelationProvider();
        ctx = StorageProvider.getInstance().getStorageContext(null);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        SPUtils.getInstance(String.valueOf(me.userId)).clear();
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    protected <T> T event(Class<T> type) {
        // Polls until an event of the type has arrived, then returns the most recent one, since
        // the reduce keeps the last element.
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).reduce((a, b) -> b).get());
    }

    protected static UserInfo login(String mobile) {
        // Quick login with country code 1 creates or reuses the account on the test server and
        // returns its info.
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    protected UserBase stored(long uid) {
        // Reads only the local store, so it returns null for a user never written locally.
        return provider.getLocalUserBase(uid);
    }

    protected static ImInviteNtfVisitor visit(UserBase visitor, long accessTime) {
        ImInviteNtfVisitor notice = new ImInviteNtfVisitor();
        notice.visitor = visitor;
        // Narrows the seconds value to the int field the notice uses.
        notice.access_time = (int) accessTime;
        return notice;
    }
}
