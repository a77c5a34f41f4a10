// In-memory stand-in for the app's server: friendships (always both ways), blocks, and where a user came upon another.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Relations {
    /** Relation bits as one user sees another: 1 the other has me as friend, 2 I have the other, 8 I blocked. */
    static final int FRIEND = 1, OWNER_FRIEND = 2, BLOCKED = 8;

    private final Map<Long, Set<Long>> friends = new HashMap<>();
    private final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Per user: when its relation with each other user last changed (ms, strictly increasing). */
    private final Map<Long, Map<Long, Long>> changes = new HashMap<>();
    private final Map<Long, Map<Long, Integer>> sources = new HashMap<>();
    private long lastStamp;

    synchronized int relation(long owner, long other) {
        int r = friends.getOrDefault(owner, Set.of()).contains(other) ? FRIEND | OWNER_FRIEND : 0;
        return r | (blocks.getOrDefault(owner, Set.of()).contains(other) ? BLOCKED : 0);
    }

    synchronized void befriend(long a, long b) {
        if (friends.computeIfAbsent(a, k -> new HashSet<>()).add(b)) {
            friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
            changed(a, b);
            changed(b, a);
        }
    }

    synchronized void unfriend(long a, long b) {
        if (friends.getOrDefault(a, new HashSet<>()).remove(b)) {
            friends.get(b).remove(a);
            changed(a, b);
            changed(b, a);
        }
    }

    synchronized void block(long owner, long other, boolean blocked) {
        Set<Long> set = blocks.computeIfAbsent(owner, k -> new HashSet<>());
        if (blocked ? set.add(other) : set.remove(other)) {
            changed(owner, other);
        }
    }

    /** The users whose relation with owner changed after since, oldest change first. */
    synchronized List<Long> changedSince(long owner, long since) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(changes.getOrDefault(owner, Map.of()).entrySet());
        list.removeIf(e -> e.getValue() <= since);
        list.sort(Map.Entry.comparingByValue());
        return list.stream().map(Map.Entry::getKey).toList();
    }

    synchronized long changeTime(long owner, long other) {
        return changes.getOrDefault(owner, Map.of()).getOrDefault(other, 0L);
    }

    synchronized void setSource(long owner, long other, int source) {
        sources.computeIfAbsent(owner, k -> new HashMap<>()).put(other, source);
    }

    synchronized Integer source(long owner, long other) {
        return sources.getOrDefault(owner, Map.of()).get(other);
    }

    private void changed(long owner, long other) {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        changes.computeIfAbsent(owner, k -> new HashMap<>()).put(other, lastStamp);
    }
}
