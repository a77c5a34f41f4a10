/*
 * Group chats are fetched from the server and cached in groups, keyed by the rongyunGroupId
 * string, while mine holds the numeric ids of the groups the user is in. Every group request that
 * returns a group goes through call, which caches it. A NO_GROUP failure makes forgetIfGone drop
 * the group from both and post GroupChatInfoRemoveEvent before the error is rethrown. mine stays
 * null until getGroupList runs, and adding or removing ids keeps it null, so isInGroup then
 * fetches the list. Recommended groups are cached once fetched and reused unless a refresh is
 * asked for.
 */
package vchat.contacts.model

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import vchat.common.entity.response.RecommendGroupResponse
import vchat.common.event.GetMessageEvent
import vchat.common.event.GroupChatInfoChangeEvent
import vchat.common.event.GroupChatInfoRemoveEvent
import vchat.common.im.RongyunUtily
import vchat.common.im.bean.DisplayConversation
import vchat.common.model.GroupChatInfo
import vchat.common.model.GroupChatMember
import vchat.common.mvp.StorageContext
import vchat.common.provider.group_chat.IGroupChatProvider

/**
 * The group chats, kept beside the users of the contacts provider.
 */
class GroupChatProviderImpl(private val contacts: ContactImpl) : IGroupChatProvider {

    private class GroupResponse : BaseResponse() {
        @SerializedName("group_info")
        var groupInfo: GroupChatInfo<GroupChatMember>? = null
    }

    private class MembersResponse : BaseResponse() {
        var members: List<GroupChatMember> = emptyList()
    }

    private class GroupListResponse : BaseResponse() {
        var groups: List<GroupChatInfo<GroupChatMember>> = emptyList()
    }

    /**
     * Keyed by rongyunGroupId; a numeric group id is found by scanning the values.
     */
    private val groups = ConcurrentHashMap<String, GroupChatInfo<GroupChatMember>>()
    private var recommended: RecommendGroupResponse? = null
    @Volatile
    private var mine: Set<Long>? = null

    /**
     * groupId and targetId are passed only so a NO_GROUP failure can find which cached group to
     * drop; the exception is always rethrown.
     */
    private fun call(path: String, params: Map<String, Any>, groupId: Long? = null, targetId: String? = null): GroupResponse {
        try {
            val response = RestClient.builder().url(path).params(params).build(GroupResponse::class.java).execute()
            response.groupInfo?.let { groups[it.rongyunGroupId] = it }
            return response
        } catch (e: RestException) {
            forgetIfGone(e, groupId, targetId)
            throw e
        }
    }

    /** A group the server no longer has for the user is dropped and announced. */
    private fun forgetIfGone(e: RestException, groupId: Long?, targetId: String?) {
        if (e.code != NO_GROUP) {
            return
        }
        // Each key is derived from the other when missing: with groupId 7 and no targetId, the
        // cached group whose groupId is 7 gives the target; with only a target, its cached entry
        // gives the id.
        val target = targetId ?: groups.values.firstOrNull { it.groupId == groupId }?.rongyunGroupId
        // Computed before the removal below, which would otherwise lose the entry needed to find
        // the id.
        val id = groupId ?: target?.let { groups[it]?.groupId }
        if (id != null) {
            mine = mine?.minus(id)
        }
        if (target != null) {
            groups.remove(target)
            // An id that could not be found is sent as 0.
            EventBus.getDefault().post(GroupChatInfoRemoveEvent(id ?: 0L, target))
        }
    }

    override fun getGroupInfo(targetId: String): GroupChatInfo<GroupChatMember>? {
        return groups[targetId]
            ?: call("/xchat/group/groupApi/GetGroupInfo", mapOf("rongyun_group_id" to targetId), targetId = targetId).groupInfo
    }

    override fun loadGroupInfo(groupId: Long): GroupChatInfo<GroupChatMember>? {
        return call("/xchat/group/groupApi/GetGroupInfo", mapOf("group_id" to groupId), groupId).groupInfo
    }

    override fun getGroupMembers(groupId: Long): List<GroupChatMember> {
        try {
            return RestClient.builder().url("/xchat/group/groupApi/GetGroupMembers").params("group_id", groupId)
                .build(MembersResponse::class.java).execute().members
        } catch (e: RestException) {
            forgetIfGone(e, groupId, null)
            throw e
        }
    }

    override fun getGroupList(ctx: StorageContext?): List<GroupChatInfo<*>> {
        val list = RestClient.builder().url("/xchat/group/groupApi/GetMyGroups").build(GroupListResponse::class.java)
            .execute().groups
        list.forEach { groups[it.rongyunGroupId] = it }
        // Replaces the membership set outright, which lets isInGroup answer without a request
        // afterwards.
        mine = list.map { it.groupId }.toSet()
        return list
    }

    override fun isInGroup(ctx: StorageContext?, groupId: Long): Boolean {
        // A null set means membership has not been loaded yet, so the full list is fetched first.
        val ids = mine ?: getGroupList(ctx).map { it.groupId }.toSet()
        return groupId in ids
    }

    override fun removeGroup(targetId: String) {
        // Local only: drops the cache entry and the IM conversation, then posts a deleted
        // GetMessageEvent; no server request is made.
        groups.remove(targetId)
        RongyunUtily.getInstance().removeConversation(DisplayConversation.DisplayConversationType.GROUP, targetId)
        val event = GetMessageEvent()
        event.deleted = true
        event.targetId = targetId
        EventBus.getDefault().post(event)
    }

    override fun joinGroup(ctx: StorageContext?, groupId: Long) {
        val info = call("/xchat/group/groupApi/JoinGroup", mapOf("group_id" to groupId), groupId).groupInfo
        // The joined group no longer shows among the cached recommendations.
        recommended?.groups?.removeAll { it.groupInfo?.groupId == groupId }
        mine = mine?.plus(groupId)
        if (info != null) {
            // Posted only when the server returned the group.
            EventBus.getDefault().post(GroupChatInfoChangeEvent(groupId))
        }
    }

    override fun quitGroup(groupId: Long) {
        // Looked up in the cache before the request; a group that is not cached is quit on the
        // server without a remove event.
        val target = groups.values.firstOrNull { it.groupId == groupId }?.rongyunGroupId
        call("/xchat/group/groupApi/QuitGroup", mapOf("group_id" to groupId), groupId)
        mine = mine?.minus(groupId)
        if (target != null) {
            groups.remove(target)
            EventBus.getDefault().post(GroupChatInfoRemoveEvent(groupId, target))
        }
    }

    override fun setGroupMute(groupId: Long, mute: Boolean): GroupChatInfo<GroupChatMember>? {
        // is_mute is sent as 1 or 0; the change event is posted even when no group came back.
        val info = call("/xchat/group/groupApi/SetGroupMute", mapOf("group_id" to groupId, "is_mute" to if (mute) 1 else 0), groupId).groupInfo
        EventBus.getDefault().post(GroupChatInfoChangeEvent(groupId))
        return info
    }

    override fun modifyGroupName(groupId: Long, name: String): GroupChatInfo<GroupChatMember>? {
        val info = call("/xchat/group/groupApi/ModifyGroupName", mapOf("group_id" to groupId, "name" to name), groupId).groupInfo
        EventBus.getDefault().post(GroupChatInfoChangeEvent(groupId))
        return info
    }

    override fun getRecommendGroups(ctx: StorageContext?, refresh: Boolean): RecommendGroupResponse {
        val last = recommended
        if (!refresh && last != null) {
            return last
        }
        // A fresh fetch with no labels becomes the cache; the labelled overload below never
        // touches it.
        return getRecommendGroups(emptyList()).also { recommended = it }
    }

    override fun getRecommendGroups(labelIds: List<Int>): RecommendGroupResponse {
        return RestClient.builder().url("/xchat/group/groupApi/GetRecommendGroups").params("label_ids", labelIds)
            .build(RecommendGroupResponse::class.java).execute()
    }

    companion object {
        /** The server's answer for a group that is closed or that the user is not in. */
        const val NO_GROUP = 4001
    }
}
