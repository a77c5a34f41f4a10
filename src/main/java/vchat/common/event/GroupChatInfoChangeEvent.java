package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when the info of these groups changed.
 */
public class GroupChatInfoChangeEvent {
    private final Set<Long> groupIds;

    public GroupChatInfoChangeEvent(Set<Long> groupIds) {
        this.groupIds = new HashSet<>(groupIds);
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }
}
