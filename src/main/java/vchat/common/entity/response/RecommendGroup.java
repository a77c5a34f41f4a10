/*
 * Holds a recommended group parsed from JSON, with its group_info and its is_in membership flag.
 */
package vchat.common.entity.response;

import com.google.gson.annotations.SerializedName;

import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;

/**
 * A group offered to the user to join; isIn 1 once joined.
 */
public class RecommendGroup {
    @SerializedName("is_in")
    private int isIn;
    @SerializedName("group_info")
    private GroupChatInfo<GroupChatMember> groupInfo;

    public int getIsIn() {
        return isIn;
    }

    /**
     * Lets the client update the flag in place, for example to 1 after joining.
     */
    public void setIsIn(int isIn) {
        this.isIn = isIn;
    }

    public GroupChatInfo<GroupChatMember> getGroupInfo() {
        return groupInfo;
    }
}
