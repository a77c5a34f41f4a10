/*
 * Gathers the ids of visitors who changed, one id or any collection of them, into a set that drops
 * duplicates.
 */
package vchat.common.event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Posted when visitors were added or marked read.
 */
public class VisitorChangeEvent {
    private final Set<Long> userIds = new HashSet<>();

    public VisitorChangeEvent(long userId) {
        userIds.add(userId);
    }

    public VisitorChangeEvent(Collection<Long> userIds) {
        // Every element is added; repeats collapse into one entry.
        this.userIds.addAll(userIds);
    }

    public Set<Long> getUserIds() {
        return userIds;
    }
}
