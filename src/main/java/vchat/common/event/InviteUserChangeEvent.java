package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when friend requests from or to these users changed.
 */
public class InviteUserChangeEvent {
    private final Set<Long> userIds;

    public InviteUserChangeEvent(Set<Long> userIds) {
        this.userIds = new HashSet<>(userIds);
    }

    public Set<Long> getUserIds() {
        return userIds;
    }
}
