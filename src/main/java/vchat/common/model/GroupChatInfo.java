package vchat.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group chat: its name, its picture (empty: one is drawn from its name) and its members.
 */
public class GroupChatInfo<T> {
    @SerializedName("group_id")
    private long groupId;
    @SerializedName("rongyun_group_id")
    private String rongyunGroupId;
    private String name;
    private String avatar;
    @SerializedName("owner_id")
    private long ownerId;
    @SerializedName("is_mute")
    private int mute;
    @SerializedName("member_count")
    private int memberCount;
    private List<GroupChatMember> members;

    public long getGroupId() {
        return groupId;
    }

    /** The group's conversation id in the IM service. */
    public String getRongyunGroupId() {
        return rongyunGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getOwnerId() {
        return ownerId;
    }

    /** The user gets no notice of the group's messages. */
    public boolean isMute() {
        return mute == 1;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public List<GroupChatMember> getMembers() {
        return members;
    }
}
