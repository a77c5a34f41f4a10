package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when the user is no longer in these groups (by their IM target ids).
 */
public class GroupChatInfoRemoveEvent {
    private final Set<String> targetIds;

    public GroupChatInfoRemoveEvent(Set<String> targetIds) {
        this.targetIds = new HashSet<>(targetIds);
    }

    public Set<String> getTargetIds() {
        return targetIds;
    }
}
