package vchat.common.provider.contacts;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.List;

import kotlin.Pair;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.group_chat.IGroupChatProvider;

/**
 * The logged-in user's relations: friends, other users, visitors and group chats.
 */
public interface IRelationProvider extends IProvider {

    List<UserBase> getFriends();

    List<UserBase> searchUsers(String searchWord);

    IGroupChatProvider groupChatProvider();

    /** The stored user, or null. */
    UserBase getLocalUserBase(long uid);

    /** Local first; on a miss the user is fetched and stored. */
    UserBase getUserBaseByRyId(String ryId);

    /** Tells the server how the owner came upon a user (1 = found by search). */
    void saveUserSource(long uid, int source);

    /** Fetches the friends changed since the last sync, in the background. */
    void syncFriends();

    /** Recent visitors: (read, unread). */
    Pair<Long, Long> getVisitorCounts(StorageContext storageContext);
}
