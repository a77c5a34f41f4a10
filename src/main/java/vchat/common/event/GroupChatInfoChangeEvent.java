package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when groups' names, pictures, settings or members changed.
 */
public class GroupChatInfoChangeEvent {
    private final Set<Long> groupIds = new HashSet<>();

    public GroupChatInfoChangeEvent(long groupId) {
        groupIds.add(groupId);
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }
}
