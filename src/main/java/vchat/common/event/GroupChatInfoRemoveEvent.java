package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when the user is no longer in groups (left, removed, or the group closed): their ids and IM ids.
 */
public class GroupChatInfoRemoveEvent {
    private final Set<Long> groupIds = new HashSet<>();
    private final Set<String> targetIds = new HashSet<>();

    public GroupChatInfoRemoveEvent(long groupId, String targetId) {
        groupIds.add(groupId);
        targetIds.add(targetId);
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }

    public Set<String> getTargetIds() {
        return targetIds;
    }
}
