/*
 * Gathers the ids of changed users, given as an array or a list, into one set, so repeated ids
 * appear once.
 */
package vchat.common.event;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posted when stored users changed.
 */
public class UserChangeEvent {
    private final Set<Long> userIds = new HashSet<>();

    public UserChangeEvent(long[] userIds) {
        // Each long is boxed as it is added.
        for (long id : userIds) {
            this.userIds.add(id);
        }
    }

    public UserChangeEvent(List<Long> userIds) {
        this.userIds.addAll(userIds);
    }

    public Set<Long> getUserIds() {
        return userIds;
    }
}
