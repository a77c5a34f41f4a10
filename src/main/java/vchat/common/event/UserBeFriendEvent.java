package vchat.common.event;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posted when users became the owner's friends; carries their IM (ryId) ids.
 */
public class UserBeFriendEvent {
    private final Set<String> userIds = new HashSet<>();

    public UserBeFriendEvent(String ryId) {
        userIds.add(ryId);
    }

    public UserBeFriendEvent(List<String> ryIds) {
        userIds.addAll(ryIds);
    }

    public Set<String> getUserIds() {
        return userIds;
    }
}
