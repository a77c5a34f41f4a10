package vchat.common.model;

import java.util.List;

/**
 * A group chat: its name, its picture (empty: one is drawn from its name) and its members.
 */
public class GroupChatInfo<T> {
    private long groupId;
    private String name;
    private String avatar;
    private List<T> members;

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<T> getMembers() {
        return members;
    }
}
