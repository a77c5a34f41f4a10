package vchat.common.provider.group_chat;

import java.util.List;

import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.StorageContext;

/**
 * The group chats of the logged-in user. The calls that reach the server run off the main thread and throw its
 * errors; a group that is gone is dropped and announced with GroupChatInfoRemoveEvent.
 */
public interface IGroupChatProvider {
    /** The group of this IM conversation, kept from an earlier call or loaded. */
    GroupChatInfo<GroupChatMember> getGroupInfo(String targetId);

    /** The group as the server has it now. */
    GroupChatInfo<GroupChatMember> loadGroupInfo(long groupId);

    List<GroupChatMember> getGroupMembers(long groupId);

    /** Forgets the group and takes its conversation off the list. */
    void removeGroup(String targetId);

    void joinGroup(StorageContext ctx, long groupId);

    void quitGroup(long groupId);

    GroupChatInfo<GroupChatMember> setGroupMute(long groupId, boolean mute);

    GroupChatInfo<GroupChatMember> modifyGroupName(long groupId, String name);

    /** The groups the user is in, as the server has them now. */
    List<GroupChatInfo> getGroupList(StorageContext ctx);

    /** Whether the user is in the group (from the last group list, loaded when there is none). */
    boolean isInGroup(StorageContext ctx, long groupId);

    /** Groups to join; refresh false may answer the last list. */
    RecommendGroupResponse getRecommendGroups(StorageContext ctx, boolean refresh);

    /** Groups to join for these interest labels. */
    RecommendGroupResponse getRecommendGroups(List<Integer> labelIds);
}
