package vchat.common.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Posted when members joined or left groups: for each group id, the users who changed.
 */
public class GroupChatMemberChangeEvent {
    private final Map<Long, Set<Long>> memberChanges = new HashMap<>();

    public GroupChatMemberChangeEvent(long groupId, Set<Long> userIds) {
        memberChanges.put(groupId, userIds);
    }

    public Map<Long, Set<Long>> getMemberChanges() {
        return memberChanges;
    }
}
