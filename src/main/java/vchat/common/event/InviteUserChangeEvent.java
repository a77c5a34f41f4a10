/*
 * Holds the ids of users whose invitations changed; the constructor puts one id into the set.
 */
package vchat.common.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Posted when invitations from users changed.
 */
public class InviteUserChangeEvent {
    private final Set<Long> userIds = new HashSet<>();

    public InviteUserChangeEvent(long userId) {
        userIds.add(userId);
    }

    /**
     * Returns the live set, so callers can add more ids.
     */
    public Set<Long> getUserIds() {
        return userIds;
    }
}
