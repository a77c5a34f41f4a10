/*
 * Resolves users by uid or ryId and keeps local user, contact and visitor tables in step with the
 * server. Lookups try built-in system users first, then the local UserBase table, and only then
 * the REST API. Writes compare each incoming UserBase with the stored row, stamp updateTime, link
 * any ContactBase with the same globalId and UserId 0, and post EventBus events. The shared lock
 * serializes the read, compare and write steps on UserBase rows. Visitor queries only see the last
 * seven days of server time.
 */
package vchat.contacts.model

import android.content.Context
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SPUtils
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.rxtools.RxTools
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.ThreadChecker
import java.util.HashMap
import java.util.HashSet
import java.util.WeakHashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.greendao.query.QueryBuilder
import org.greenrobot.greendao.query.WhereCondition
import vchat.common.ContactBaseDao
import vchat.common.UserBaseDao
import vchat.common.VisitorDao
import vchat.common.analytics.Analytics
import vchat.common.entity.response.DeleteFriendResponse
import vchat.common.event.ContactsUserChangeEvent
import vchat.common.event.UserBeFriendEvent
import vchat.common.event.UserChangeEvent
import vchat.common.event.VisitorChangeEvent
import vchat.common.greendao.DBHelper
import vchat.common.greendao.im.ImInviteNtfVisitor
import vchat.common.greendao.user.ContactBase
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.greendao.user.Visitor
import vchat.common.manager.UserManager
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext
import vchat.common.provider.StorageProvider
import vchat.common.provider.group_chat.IGroupChatProvider
import vchat.common.util.ParamsUtils
import vchat.common.widget.CommonToast

/**
 * Registers the class with ARouter under this path so callers can obtain it through the router.
 */
@Route(
    path = "/contacts/model/interface"
)
/**
 * Holds no user data in memory apart from the lock and the lazy group-chat provider; every read
 * and write goes through the DAO session of a StorageContext.
 */
class ContactImpl : UserInternalProvider {

    /**
     * Guards the query-then-write sequences on UserBase rows. Without it, two threads could both
     * find no row for a uid, and both would insert and post change events.
     */
    private val lock = Any()
    /**
     * The GroupChatProviderImpl is built on the first groupChatProvider() call and receives this
     * instance. Kotlin's default lazy is synchronized, so only one is created.
     */
    private val groupChatProviderLazy = lazy { GroupChatProviderImpl(this) }

    private data class UserList(
        @SerializedName("relation_infos")
        val list: List<User>
    )

    /**
     * System users are resolved locally. All other ids go to the server in one batch request, and
     * the result is keyed by userId. Example: ids [systemUid, 42, 43] returns the system user plus
     * one request for [42, 43]. upsert=true inserts unknown users; false only refreshes rows that
     * already exist, so unknown users appear in the returned map but are not stored.
     */
    private fun loadUsersByIds(context: StorageContext, ids: Collection<Long>?, upsert: Boolean): MutableMap<Long, User> {
        val out = HashMap<Long, User>()
        /**
         * A null collection returns an empty map and sends no request.
         */
        if (ids == null) {
            return out
        }
        val uncached = ArrayList<Long>()
        ids.forEach {
            val user = User.getSystemUserByUid(it)
            if (user != null) {
                out[user.userId] = user
            } else {
                uncached.add(it)
            }
        }
        /**
         * If every id was a system user, no request is made.
         */
        if (uncached.isEmpty()) {
            return out
        }
        val builder = RestClient.builder()
        builder.url("/xchat/user/userApi/getOtherUserInfos")
        builder.params("slave_ids", uncached)
        val body = builder.build<UserList>(UserList::class.java).execute()
        body.list.forEach {
            // afterJsonBind runs on each parsed user before UserBase.fromUser converts it, the
            // same order fetchUser uses.
            it.afterJsonBind()
            out[it.userId] = it
            if (upsert) {
                upsertUserBase(context, UserBase.fromUser(it))
            } else {
                updateUserBase(context, UserBase.fromUser(it))
            }
        }
        return out
    }

    /**
     * Returns the system user or the stored row if one exists, and makes a network fetch only
     * otherwise. The upsert flag decides whether a fetched user is inserted or only used to update
     * an existing row.
     */
    private fun findUserBase(uid: Long, upsert: Boolean): UserBase {
        val ctx = getStorageContext(null)
        return queryUserBaseByUid(ctx, uid)
            ?: fetchUser(ctx, uid = uid, upsert = upsert)
    }

    /**
     * Counts visitors in the seven-day window whose IsRead is non-zero, which is the opposite
     * filter from getUnreadVisitorCount.
     */
    private fun countUnreadVisitors(context: StorageContext): Long {
        val session = context.curManager.daoSession
        val qb = session.visitorDao.queryBuilder()
        qb.where(
            VisitorDao.Properties.IsRead.notEq(0),
            buildRecentVisitorCondition()
        )
        return qb.count()
    }

    /**
     * Returns false for system users and for rows equal, by UserBase.equals, to the stored one, so
     * unchanged data causes no write and no event. Otherwise the row is inserted or replaced, and
     * true is returned.
     */
    private fun upsertUserBase(context: StorageContext, user: UserBase): Boolean {
        val systemUser = User.getSystemUserByUid(user.userId)
        if (systemUser != null) return false
        synchronized(lock) {
            val exist = queryUserBaseByUid(context, user.userId)
            if (exist != null && exist == user) {
                return false
            }
            // Links any pending contact with this globalId to the uid before the user row is
            // written.
            updateContactUserId(context, user.globalId, user.userId)
            user.updateTime = System.currentTimeMillis()
            LogUtil.debug("jdoerelation", "c " + user.showRemarkName + " " + user.relation)
            getUserBaseDao(context).insertOrReplace(user)
            EventBus.getDefault().post(UserChangeEvent(longArrayOf(user.userId)))
            // Example: if there was no stored row, or the stored row was not an owner friend, and
            // the new one is, UserBeFriendEvent fires once for this ryId. A user who was already a
            // friend produces no such event.
            if ((exist == null || !exist.isOwnerFriend) && user.isOwnerFriend) {
                EventBus.getDefault().post(UserBeFriendEvent(user.ryId))
            }
            return true
        }
    }

    /**
     * Batch version of upsertUserBase. Every non-system user is written, including unchanged ones.
     * All writes happen in one transaction under the lock, and at most one event of each type is
     * posted after the loop. UserChangeEvent is posted whenever anything was written and carries
     * only the uids that differed, so the list can be empty.
     */
    private fun saveUserBases(context: StorageContext, users: List<UserBase>) {
        val usersToSave = ArrayList<UserBase>()
        val userChange = ArrayList<Long>()
        val changedFriend = ArrayList<String>()
        val contactsToSave = ArrayList<ContactBase>()

        for (user in users) {
            val systemUser = User.getSystemUserByUid(user.userId)
            if (systemUser != null) continue
            LogUtil.debug("jdoerelation", "a " + user.showRemarkName + " " + user.relation)
            usersToSave.add(user)
            val exist = queryUserBaseByUid(context, user.userId)
            if (user != exist) {
                user.updateTime = System.currentTimeMillis()
                userChange.add(user.userId)
                if ((exist == null || !exist.isOwnerFriend) && user.isOwnerFriend) {
                    changedFriend.add(user.ryId)
                }
            } else {
                // Reaching this branch means user equals exist, and user is non-null, so exist
                // cannot be null here. The stored updateTime is kept so unchanged rows keep their
                // old timestamp.
                user.updateTime = exist!!.updateTime
            }
            // Only contacts still unlinked (UserId 0) are found, so each contact is linked once.
            val exitContact = queryContactBaseByGlobalId(context, user.globalId)
            if (exitContact != null) {
                exitContact.userId = user.userId
                contactsToSave.add(exitContact)
            }
        }
        if (usersToSave.isNotEmpty()) {
            // The lock covers only the batch write; the per-user comparisons above run outside it.
            synchronized(lock) {
                getUserBaseDao(context).insertOrReplaceInTx(usersToSave)
            }
            EventBus.getDefault().post(UserChangeEvent(userChange))
        }
        if (changedFriend.isNotEmpty()) {
            EventBus.getDefault().post(UserBeFriendEvent(changedFriend))
        }
        if (contactsToSave.isNotEmpty()) {
            context.curManager.daoSession.contactBaseDao.insertOrReplaceInTx(contactsToSave)
            EventBus.getDefault().post(ContactsUserChangeEvent())
        }
    }

    /**
     * A system user wins; otherwise the first stored row with this ryId is returned, or null if
     * none.
     */
    private fun queryUserBaseByRyId(context: StorageContext, ryId: String): UserBase? {
        return User.getSystemUserByRyId(ryId)
            ?: run {
                val dao = getUserBaseDao(context)
                val qb = dao.queryBuilder()
                qb.where(UserBaseDao.Properties.RyId.eq(ryId))
                val q = listQueryResult(qb)
                if (q.isEmpty()) null else q[0]
            }
    }

    private fun queryUserBaseByUid(context: StorageContext, uid: Long): UserBase? {
        return User.getSystemUserByUid(uid)
            ?: run {
                val dao = getUserBaseDao(context)
                val qb = dao.queryBuilder()
                qb.where(UserBaseDao.Properties.UserId.eq(uid))
                val q = listQueryResult(qb)
                if (q.isEmpty()) null else q[0]
            }
    }

    /**
     * Selects rows whose Relation carries the owner-friend flag and sorts them by UserBase's
     * natural order. With withHelper the helper user is added before the sorted rows, so it always
     * comes first.
     */
    private fun queryFriendList(context: StorageContext, withHelper: Boolean): List<UserBase> {
        val dao = getUserBaseDao(context)
        val qb = dao.queryBuilder()
        qb.where(DBHelper.hasFlag(UserBaseDao.Properties.Relation, UserBase.RELATION_OWNER_FRIEND))
        val query = listQueryResult(qb)
        query.sort()
        val list = ArrayList<UserBase>()
        if (withHelper) {
            list.add(User.getHelper())
        }
        list.addAll(query)
        LogUtil.debug("jdoe", "获取好友列表" + query.size + " " + withHelper)
        return list
    }

    /**
     * Matches only contacts with this globalId whose UserId is still 0. After a contact is linked,
     * later calls no longer find it.
     */
    private fun queryContactBaseByGlobalId(context: StorageContext, globalId: String): ContactBase? {
        val dao = context.curManager.daoSession.contactBaseDao
        val qb = dao.queryBuilder()
        qb.where(
            ContactBaseDao.Properties.GlobalId.eq(globalId),
            ContactBaseDao.Properties.UserId.eq(0)
        )
        val q = listQueryResult(qb)
        return if (q.isEmpty()) null else q[0]
    }

    /**
     * Like upsertUserBase, but it never inserts. When no row exists for the uid, nothing is
     * written, no event is posted and false is returned.
     */
    private fun updateUserBase(ctx: StorageContext, user: UserBase): Boolean {
        val systemUser = User.getSystemUserByUid(user.userId)
        if (systemUser != null) return false
        synchronized(lock) {
            val exist = queryUserBaseByUid(ctx, user.userId)
            if (exist != null && exist == user) {
                return false
            }
            if (exist != null) {
                updateContactUserId(ctx, user.globalId, user.userId)
                user.updateTime = System.currentTimeMillis()
                LogUtil.debug("jdoerelation", "b " + user.showRemarkName + " " + user.relation)
                getUserBaseDao(ctx).update(user)
                EventBus.getDefault().post(UserChangeEvent(longArrayOf(user.userId)))
                if (!exist.isOwnerFriend && user.isOwnerFriend) {
                    EventBus.getDefault().post(UserBeFriendEvent(user.ryId))
                }
                return true
            }
            return false
        }
    }

    /**
     * Builds a fresh greenDAO query and binds it to the calling thread before listing the results.
     */
    private fun <T> listQueryResult(qb: QueryBuilder<T>): MutableList<T> {
        return qb.build().forCurrentThread().list()
    }

    /**
     * update_time is kept as the watermark for the next incremental friend sync.
     */
    private data class ServerResponse(
        @SerializedName("relation_info")
        val relation_info: List<User>,
        @SerializedName("update_time")
        val update_time: Long
    )

    /**
     * Returns true whenever the server sent any entries, even if all of them were filtered out,
     * and false for an empty or null list. Its caller advances the sync watermark only on true.
     */
    private fun saveServerResponse(context: StorageContext, response: ServerResponse, syncTime: Boolean): Boolean {
        if (!response.relation_info.isNullOrEmpty()) {
            val users = ArrayList<UserBase>()
            response.relation_info.forEach {
                // Entries with a userId of zero or less are not stored.
                if (it.userId > 0) {
                    users.add(UserBase.fromUser(it))
                }
            }
            if (users.isNotEmpty()) {
                saveUserBases(context, users)
            }
            LogUtil.debug("jdoe", "插入用户" + users.size)
            return true
        }
        return false
    }

    /**
     * Incremental friend sync. The last server update_time is stored in an SPUtils file named
     * after the logged-in userId, so each account keeps its own watermark. Example: on the first
     * run the stored value is 0, so unix_time=0 is sent. If the response holds entries with
     * update_time T, T is saved and sent next time. No logged-in user (id 0) means no request.
     */
    private fun syncFriendsFromServer() {
        val ctx = getStorageContext()
        val map = WeakHashMap<String, Any>()
        val userId = UserManager.getInstance()?.getUserInfo()?.userId ?: 0L
        if (userId == 0L) {
            return
        }
        val lastSyncTime = SPUtils.getInstance("$userId").getLong("Contact_sync_from_server_time", 0)
        LogUtil.debug("jdoe", "" + lastSyncTime)
        map["unix_time"] = SPUtils.getInstance("$userId").getLong("Contact_sync_from_server_time", 0)
        val client = RestClient.builder()
        client.url("/xchat/user/userApi/GetFriendsByTime")
        // Common parameters are merged into the same map before it is attached to the request.
        ParamsUtils.addCommonParams(map)
        client.params(map)
        val response = client.build<ServerResponse>(ServerResponse::class.java).execute()
        if (saveServerResponse(ctx, response, false)) {
            SPUtils.getInstance("$userId").put("Contact_sync_from_server_time", response.update_time)
        }
    }

    /**
     * Passes the given context, or null, through to StorageProvider and returns what it resolves.
     */
    private fun getStorageContext(ctx: StorageContext? = null): StorageContext {
        return StorageProvider.getInstance().getStorageContext(ctx)
    }

    /**
     * Server time, presumably milliseconds given the /1000 in buildRecentVisitorCondition, is read
     * only after ThreadChecker.check() passes.
     */
    private fun getServerTime(): Long {
        ThreadChecker.check()
        return ServerTimeManager.getInstance().serverTime
    }

    private fun getGroupChatProvider(): GroupChatProviderImpl {
        return groupChatProviderLazy.value
    }

    private fun getUserBaseDao(context: StorageContext): UserBaseDao {
        return context.curManager.daoSession.userBaseDao
    }

    /**
     * Keeps visitors whose AccessTime in seconds falls within the last 604,800 s (7 × 24 × 3600).
     * Example: server time 1,700,000,000,000 ms gives 1,700,000,000 − 604,800 = 1,699,395,200 as
     * the lower bound.
     */
    private fun buildRecentVisitorCondition(): WhereCondition {
        val recentVisitorTime = getServerTime() / 1000 - (7 * 24 * 3600)
        return VisitorDao.Properties.AccessTime.ge(recentVisitorTime.toInt())
    }

    /**
     * Accepts exactly one user; more than one throws. The server returns the updated User, which
     * is upserted so that the local relation reflects the server's answer.
     */
    private fun addBlockUser(ctx: StorageContext, vararg ids: UserBase) {
        if (ids.size > 1) {
            throw RuntimeException("暂时不支持多用户，可以提需求给jdoe")
        }
        val map = WeakHashMap<String, Any>()
        map["slave_user_id"] = ids[0].userId
        val client = RestClient.builder()
        client.url("/xchat/user/userApi/addBlock")
        client.params(map)
        val user = client.build<User>(User::class.java).execute()
        upsertUserBase(ctx, UserBase.fromUser(user))
    }

    /**
     * Links the single pending contact for this globalId, if any, and posts
     * ContactsUserChangeEvent only when a contact was changed.
     */
    private fun updateContactUserId(context: StorageContext, globalId: String, userId: Long) {
        val contactBase = queryContactBaseByGlobalId(context, globalId)
        if (contactBase != null) {
            contactBase.userId = userId
            context.curManager.daoSession.contactBaseDao.insertOrReplace(contactBase)
            EventBus.getDefault().post(ContactsUserChangeEvent())
        }
    }

    /**
     * Returns the lazily created provider, so every call gets the same instance.
     */
    override fun groupChatProvider(): IGroupChatProvider {
        return getGroupChatProvider()
    }

    /**
     * 好友列表
     */
    override fun getFriends(): List<UserBase> {
        return queryFriendList(getStorageContext(), false)
    }

    override fun getUserBase(uid: Long, upsert: Boolean): UserBase {
        return findUserBase(uid, upsert)
    }

    /**
     * On a local miss the user is fetched with upsert=true, so the result is also stored.
     */
    override fun getUserBaseByRyId(ryId: String): UserBase {
        val ctx = getStorageContext()
        return findUserBaseByRyId(ryId) ?: fetchUser(context = ctx, ryId = ryId, upsert = true)
    }

    /**
     * Never touches the network. Null or empty ids are skipped, system users come from their
     * cache, and the rest are loaded with one IN query. Ids found nowhere are simply absent from
     * the returned map.
     */
    override fun getUserBasesByRyIds(targetIds: List<String>): MutableMap<String, UserBase> {
        val ctx = getStorageContext()
        val systemUsers = User.createRongyunSystemUsersCache()
        val result = HashMap<String, UserBase>()
        val uncachedRyIds = ArrayList<String>()
        targetIds.forEach { it ->
            if (it.isNullOrEmpty()) {
                return@forEach
            }
            val cache = systemUsers[it]
            if (cache == null) {
                uncachedRyIds.add(it)
            } else {
                result[it] = cache
            }
        }
        if (uncachedRyIds.isNotEmpty()) {
            val dao = getUserBaseDao(ctx)
            val qb = dao.queryBuilder()
            qb.where(UserBaseDao.Properties.RyId.`in`(uncachedRyIds))
            val list = listQueryResult(qb)
            list.forEach {
                val k = it.ryId
                result[k] = it
            }
        }
        return result
    }
    /**
     * 移除好友
     */
    override fun removeFriend(uid: Long) {
        // The server's weight becomes the local relation. The stored row is rewritten only if the
        // relation differs, and nothing is stored when there is no local row.
        val context = getStorageContext()
        val map = WeakHashMap<String, Any>()
        map["slave_id"] = uid
        val client = RestClient.builder()
        client.url("/xchat/user/userApi/delFriend")
        ParamsUtils.addCommonParams(map)
        client.params(map)
        val response = client.build<DeleteFriendResponse>(DeleteFriendResponse::class.java).execute()
        val userBase = queryUserBaseByUid(context, uid)
        if (userBase != null && userBase.relation != response.weight) {
            userBase.relation = response.weight
            upsertUserBase(context, userBase)
        }
    }


    /**
     * 获取User
     */
    override fun getUser(uid: Long): User {
        // Fetches by uid as a non-visitor and only updates an existing local row, without
        // inserting.
        return fetchUser(uid = uid)
    }

    /**
     * A visitor row is rewritten when it is new, when its access time changed, or when it was
     * marked read. In each case it is saved with IsRead 0 and a VisitorChangeEvent is posted. A
     * first-time visitor's UserBase is also upserted.
     */
    override fun saveVisitor(visitor: ImInviteNtfVisitor) {
        val context = getStorageContext()
        val session = context.curManager.daoSession
        val dao = session.visitorDao
        val qb = dao.queryBuilder()
        qb.where(VisitorDao.Properties.UserId.eq(visitor.visitor.userId))
        val exitVisitor = qb.unique()
        var changed = false
        if (exitVisitor == null) {
            changed = true
            saveUserBase(visitor.visitor)
        } else if (visitor.access_time != exitVisitor.accessTime) {
            changed = true
        } else if (exitVisitor.isRead != 0) {
            changed = true
        }
        if (changed) {
            dao.insertOrReplace(Visitor(visitor.visitor.userId, visitor.access_time, 0))
            EventBus.getDefault().post(VisitorChangeEvent(visitor.visitor.userId))
        }
    }

    override fun saveUserBase(user: UserBase): Boolean {
        return upsertUserBase(getStorageContext(), user)
    }

    override fun getUserBaseSynced(uid: Long): UserBase {
        return findUserBase(uid, true)
    }

    /**
     * Uses update-only mode, so users not already stored are returned but not saved.
     */
    override fun getUsersByIds(
        storageContext: StorageContext,
        collection: Collection<Long>?
    ): MutableMap<Long, User> {
        return loadUsersByIds(storageContext, collection, false)
    }

    /**
     * With no uids, every unread visitor is marked; otherwise only the unread ones among the given
     * uids. IsRead is set to 1 in one transaction, and one event carries the distinct uids.
     */
    override fun markVisitorsRead(storageContext: StorageContext, vararg uid: Long) {
        val dao = storageContext.curManager.daoSession.visitorDao
        val qb = dao.queryBuilder()
        if (uid.isNotEmpty()) {
            qb.where(
                VisitorDao.Properties.UserId.`in`(uid.toList()),
                VisitorDao.Properties.IsRead.eq(0)
            )
        } else {
            qb.where(VisitorDao.Properties.IsRead.eq(0))
        }
        val toSave = qb.build().forCurrentThread().list()
        val userChanged = HashSet<Long>()
        if (toSave.isNotEmpty()) {
            toSave.forEach {
                it.isRead = 1
                userChanged.add(it.userId)
            }
            storageContext.curManager.daoSession.visitorDao.insertOrReplaceInTx(toSave)
            if (userChanged.isNotEmpty()) {
                EventBus.getDefault().post(VisitorChangeEvent(userChanged))
            }
        }
    }

    override fun saveUserSource(uid: Long, source: Int) {
        // Returns at once; SaveUserSourceTask runs on a new thread.
        RxTools.runOnNewThread(SaveUserSourceTask(uid, source))
    }

    override fun getUserByRyId(ryId: String): User {
        // Sends is_visitor=1 and only updates an existing local row.
        return fetchUser(isVisitor = true, ryId = ryId)
    }

    /**
     * Local-only lookup by uid. Ids of zero or less are skipped, system users come from their
     * cache, and the rest are loaded with one IN query.
     */
    override fun getUserBasesByIds(
        storageContext: StorageContext,
        targetIds: List<Long>
    ): MutableMap<Long, UserBase> {
        val systemUsers = User.createSystemUsersCache()
        val result = HashMap<Long, UserBase>()
        val uncachedRyIds = ArrayList<Long>()
        targetIds.forEach {
            if (it <= 0) {
                return@forEach
            }
            val cache = systemUsers[it]
            if (cache == null) {
                uncachedRyIds.add(it)
            } else {
                result[it] = cache
            }
        }
        if (uncachedRyIds.isNotEmpty()) {
            val dao = storageContext.curManager.daoSession.userBaseDao
            val qb = dao.queryBuilder()
            qb.where(UserBaseDao.Properties.UserId.`in`(uncachedRyIds))
            val list = listQueryResult(qb)
            list.forEach {
                val k = it.userId
                result[k] = it
            }
        }
        return result
    }

    /**
     * Returns visitors from the last seven days, newest first, each with its UserBase attached.
     * Visitors with no local UserBase are left out.
     */
    override fun getVisitors(storageContext: StorageContext): List<Visitor> {
        val dao = storageContext.curManager.daoSession.visitorDao
        val qb = dao.queryBuilder()
        qb.where(
            buildRecentVisitorCondition()
        )
        qb.orderDesc(VisitorDao.Properties.AccessTime)
        val list = qb.build().forCurrentThread().list()
        val out = ArrayList<Visitor>()
        list.forEach {
            val user = queryUserBaseByUid(storageContext, it.userId)
            if (user != null) {
                it.user = user
                out.add(it)
            }
        }
        return out
    }
    /**
     * 根据id获取User
     */
    override fun getUserByUid(uid: Long): User {
        // Sends is_visitor=1, and a fetched user is stored only if a local row already exists.
        return fetchUser(isVisitor = true, uid = uid)
    }

    override fun getVisitorCounts(storageContext: StorageContext): Pair<Long, Long> {
        // First value counts visitors whose IsRead is non-zero; second counts those with IsRead 0.
        // Both use the seven-day window.
        return countUnreadVisitors(storageContext) to getUnreadVisitorCount(storageContext)
    }

    override fun findUserBaseByRyId(ryId: String): UserBase? {
        return queryUserBaseByRyId(getStorageContext(), ryId)
    }

    /**
     * Members are stored directly as UserBase rows. For an existing row only nickname and avatar
     * are copied, and it is written only when one of them differs; other stored fields stay as
     * they are. New members are inserted whole. A missing globalId is reported to Analytics, but
     * the member is still processed.
     */
    override fun updateGroupMembers(storageContext: StorageContext, target: List<GroupChatMember>) {
        val changedUid = ArrayList<Long>()
        val changedFriend = ArrayList<String>()
        val contactsToSave = ArrayList<ContactBase>()

        for (member in target) {
            val systemUser = User.getSystemUserByUid(member.userId)
            if (systemUser != null) {
                continue
            }
            if (TextUtils.isEmpty(member.globalId)) {
                Analytics.getInstance().logException(RuntimeException("globalId 是null的?"))
            }
            synchronized(lock) {
                val exist = queryUserBaseByUid(storageContext, member.userId)
                if (exist != null) {
                    if (exist.nickname != member.nickname || exist.avatar != member.avatar) {
                        exist.updateTime = System.currentTimeMillis()
                        exist.nickname = member.nickname
                        exist.avatar = member.avatar
                        LogUtil.debug("jdoerelation", "d " + member.showRemarkName + " " + member.relation)
                        storageContext.curManager.daoSession.userBaseDao.update(exist)
                        changedUid.add(member.userId)
                    }
                } else {
                    member.updateTime = System.currentTimeMillis()
                    LogUtil.debug("jdoerelation", "e " + member.showRemarkName + " " + member.relation)
                    storageContext.curManager.daoSession.userBaseDao.insert(member)
                    changedUid.add(member.userId)
                }
                // Compares the member's friend flag with the stored row, before any change, to
                // decide whether UserBeFriendEvent includes this ryId.
                if ((exist == null || !exist.isOwnerFriend) && member.isOwnerFriend) {
                    changedFriend.add(member.ryId)
                }
            }
            val exitContact = queryContactBaseByGlobalId(storageContext, member.globalId)
            if (exitContact != null) {
                exitContact.userId = member.userId
                contactsToSave.add(exitContact)
            }
        }
        if (changedFriend.isNotEmpty()) {
            EventBus.getDefault().post(UserBeFriendEvent(changedFriend))
        }
        if (changedUid.isNotEmpty()) {
            EventBus.getDefault().post(UserChangeEvent(changedUid))
        }
        if (contactsToSave.isNotEmpty()) {
            storageContext.curManager.daoSession.contactBaseDao.insertOrReplaceInTx(contactsToSave)
            EventBus.getDefault().post(ContactsUserChangeEvent())
        }
    }

    /**
     * Local rows whose Relation has flag 8 set per DBHelper.hasFlag, sorted by UserBase's natural
     * order.
     */
    override fun getBlockedUsers(storageContext: StorageContext): MutableList<UserBase> {
        val qb = getUserBaseDao(storageContext).queryBuilder()
        qb.where(DBHelper.hasFlag(UserBaseDao.Properties.Relation, 8))
        val list = listQueryResult(qb)
        list.sort()
        return list
    }

    override fun addBlockUsers(storageContext: StorageContext, vararg users: UserBase) {
        addBlockUser(storageContext, *users)
    }

    /**
     * The friends whose shown name or nickname holds the word, in any case.
     */
    override fun searchUsers(searchWord: String): List<UserBase> {
        // Trimming and lowercasing both sides make the match case-insensitive. Example: " Ann "
        // becomes "ann" and matches "ANNA". A blank word matches every friend, because
        // contains("") is always true.
        val word = searchWord.trim().lowercase()
        return queryFriendList(getStorageContext(), false).filter {
            it.showRemarkName.lowercase().contains(word) || it.showNickname.lowercase().contains(word)
        }
    }

    override fun getFriendListWithHelper(): List<UserBase> {
        // Same sorted friend list, but with the helper user first.
        return queryFriendList(getStorageContext(), true)
    }

    override fun removeBlockUsers(storageContext: StorageContext, vararg userIds: Long) {
        // Exactly one id is expected: more than one throws RuntimeException, and none throws
        // ArrayIndexOutOfBoundsException. The returned User is upserted locally.
        if (userIds.size > 1) {
            throw RuntimeException("暂时不支持多用户，可以提需求给jdoe")
        }
        val map = WeakHashMap<String, Any>()
        map["slave_user_id"] = userIds[0]
        val client = RestClient.builder()
        client.url("/xchat/user/userApi/DelBlock")
        client.params(map)
        val user = client.build<User>(User::class.java).execute()
        upsertUserBase(storageContext, UserBase.fromUser(user))
    }

    // 获取未读访客人数
    override fun getUnreadVisitorCount(storageContext: StorageContext): Long {
        val session = storageContext.curManager.daoSession
        val qb = session.visitorDao.queryBuilder()
        // Uses the same seven-day window as getVisitors.
        qb.where(
            VisitorDao.Properties.IsRead.eq(0),
            buildRecentVisitorCondition()
        )
        return qb.count()
    }

    /**
     * Runs syncFriendsFromServer on a new thread. A RestException shows its message as a toast and
     * yields false, and onResult ignores the outcome. Other exceptions are not caught here.
     */
    override fun syncFriends() {
        RxTools.runOnNewThread(object : RxTools.IRxNewThread<Boolean> {
            override fun onResult(t: Boolean) {
            }

            override fun doInBackground(call: Any?): Boolean {
                try {
                    syncFriendsFromServer()
                    return true
                } catch (ex: RestException) {
                    CommonToast.show(ex.message)
                    return false
                }
            }
        })
    }

    override fun init(context: Context?) {
    }

    override fun getLocalUserBase(uid: Long): UserBase? {
        // Reads only local data, never the network.
        return queryUserBaseByUid(getStorageContext(), uid)
    }

    override fun fetchUserByRyId(id: String): User {
        // Fetches by ryId as a non-visitor and only updates an existing local row.
        return fetchUser(ryId = id)
    }

    /**
     * A uid takes priority over ryId. With neither given, UnsupportedOperationException is thrown.
     * A system user is returned without a request. Otherwise one request is sent, and the User is
     * returned even when update-only mode skips storing it because no local row exists.
     */
    private fun fetchUser(context: StorageContext = getStorageContext(), uid: Long? = null,
                          ryId: String = "", isVisitor: Boolean = false, upsert: Boolean = false): User {
        val systemUser = if (uid != null) {
            User.getSystemUserByUid(uid)
        } else if (TextUtils.isEmpty(ryId)) {
            throw UnsupportedOperationException()
        } else {
            User.getSystemUserByRyId(ryId)
        }
        if (systemUser != null) {
            return systemUser
        }
        val map = WeakHashMap<String, Any>()
        when {
            uid != null -> map["slave_id"] = uid
            TextUtils.isEmpty(ryId) -> throw UnsupportedOperationException()
            else -> map["slave_ry_id"] = ryId
        }
        val client = RestClient.builder()
        client.url("/xchat/user/userApi/getOtherUserInfo")
        ParamsUtils.addCommonParams(map)
        client.params(map)
        // is_visitor is sent as 1 or 0.
        client.params("is_visitor", if (isVisitor) 1 else 0)
        val user = client.build<User>(User::class.java).execute()
        user.afterJsonBind()
        val userBase = UserBase.fromUser(user)
        if (upsert) {
            upsertUserBase(context, userBase)
        } else {
            updateUserBase(context, userBase)
        }
        return user
    }
}
