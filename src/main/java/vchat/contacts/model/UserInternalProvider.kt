/*
 * The contacts provider's lookups and edits are declared here on top of IRelationProvider. Users
 * are looked up either by numeric uid or by a string ry id. Batch lookups return mutable maps
 * keyed by the id asked for, and those that work on stored data take a StorageContext.
 * findUserBaseByRyId is the only lookup with a nullable result.
 */
package vchat.contacts.model

import vchat.common.greendao.im.ImInviteNtfVisitor
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.greendao.user.Visitor
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext
import vchat.common.provider.contacts.IRelationProvider

/**
 * The contacts provider as the app's modules use it: users, friends, blocks and visitors, kept in
 * the database and refreshed from the server. Reached by ARouter at /contacts/model/interface.
 */
interface UserInternalProvider : IRelationProvider {

    fun getUserBase(uid: Long, upsert: Boolean): UserBase

    fun getUserBasesByRyIds(targetIds: List<String>): MutableMap<String, UserBase>

    fun removeFriend(uid: Long)

    fun getUser(uid: Long): User

    fun saveVisitor(visitor: ImInviteNtfVisitor)

    fun saveUserBase(user: UserBase): Boolean

    fun getUserBaseSynced(uid: Long): UserBase

    /**
     * The collection may be null.
     */
    fun getUsersByIds(storageContext: StorageContext, collection: Collection<Long>?): MutableMap<Long, User>

    /**
     * Takes any number of ids, including none.
     */
    fun markVisitorsRead(storageContext: StorageContext, vararg uid: Long)

    fun getUserByRyId(ryId: String): User

    fun getUserBasesByIds(storageContext: StorageContext, targetIds: List<Long>): MutableMap<Long, UserBase>

    fun getVisitors(storageContext: StorageContext): List<Visitor>

    fun getUserByUid(uid: Long): User

    fun findUserBaseByRyId(ryId: String): UserBase?

    fun updateGroupMembers(storageContext: StorageContext, target: List<GroupChatMember>)

    fun getBlockedUsers(storageContext: StorageContext): MutableList<UserBase>

    /**
     * Several users can be blocked in one call; removeBlockUsers takes their ids the same way.
     */
    fun addBlockUsers(storageContext: StorageContext, vararg users: UserBase)

    fun getFriendListWithHelper(): List<UserBase>

    fun removeBlockUsers(storageContext: StorageContext, vararg userIds: Long)

    fun getUnreadVisitorCount(storageContext: StorageContext): Long


    fun fetchUserByRyId(id: String): User
}
