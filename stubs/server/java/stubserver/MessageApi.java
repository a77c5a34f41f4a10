// In-memory stand-in for the app's server: group chats (members, owner, mute, interest tags, recommendations) and the spender list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageApi {
    static final int NO_GROUP = 4001;
    static final int NOT_OWNER = 4002;
    static final int GROUP_FULL = 4003;
    static final int MAX_MEMBERS = 100;

    static final class Group {
        final long id;
        final String ryId;
        String name;
        long owner;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> muted = new HashSet<>();
        final Set<Integer> tags = new HashSet<>();
        boolean closed;

        Group(long id, String name, long owner) {
            this.id = id;
            this.ryId = "group" + id;
            this.name = name;
            this.owner = owner;
            members.add(owner);
        }
    }

    private final State state;
    private final PayApi pay;
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    private long nextId = 7001;

    MessageApi(State state, PayApi pay) {
        this.state = state;
        this.pay = pay;
        List<State.PublicUser> users = state.publicUsers();
        String[] names = {"Music lovers", "Travel friends", "Movie night", "Football fans"};
        for (int i = 0; i < names.length && i + 1 < users.size(); i++) {
            Group g = create(users.get(i).userId(), names[i]);
            g.members.add(users.get(i + 1).userId());
            g.tags.add(i + 1);
        }
    }

    synchronized Group create(long owner, String name) {
        Group g = new Group(nextId++, name, owner);
        groups.put(g.id, g);
        return g;
    }

    synchronized void remove(String ryId, Long member) {
        for (Group g : groups.values()) {
            if (g.ryId.equals(ryId)) {
                if (member == null) {
                    g.closed = true;
                } else {
                    leave(g, member);
                }
            }
        }
    }

    /** An owner who leaves hands the group to the next member; the last one out closes it. */
    private static void leave(Group g, long member) {
        g.members.remove(member);
        g.muted.remove(member);
        if (g.members.isEmpty()) {
            g.closed = true;
        } else if (g.owner == member) {
            g.owner = g.members.iterator().next();
        }
    }

    synchronized Set<Long> members(String ryId) {
        return groups.values().stream().filter(g -> g.ryId.equals(ryId)).findFirst()
                .map(g -> (Set<Long>) new LinkedHashSet<>(g.members)).orElse(Set.of());
    }

    /** Open groups the caller is not in, those with one of label_ids first (all when none is given). */
    synchronized Map<String, ?> recommendGroups(Call c) {
        long me = state.userId(c.token);
        Set<Integer> labels = ints(c, "label_ids");
        List<Map<String, Object>> matching = new ArrayList<>();
        List<Map<String, Object>> others = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.closed || g.members.contains(me)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("is_in", 0);
            item.put("group_info", info(g, me));
            boolean match = labels.isEmpty() || g.tags.stream().anyMatch(labels::contains);
            (match ? matching : others).add(item);
        }
        if (!labels.isEmpty()) {
            matching.addAll(others);
        }
        return Map.of("groups", matching);
    }

    /** The open groups the caller is in, the latest created first. */
    synchronized Map<String, ?> myGroups(Call c) {
        long me = state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.closed && g.members.contains(me)) {
                list.add(0, info(g, me));
            }
        }
        return Map.of("groups", list);
    }

    synchronized Map<String, ?> joinGroup(Call c) {
        long me = state.userId(c.token);
        Group g = open(c);
        if (!g.members.contains(me) && g.members.size() >= MAX_MEMBERS) {
            throw new ApiException(GROUP_FULL, "The group is full");
        }
        g.members.add(me);
        return Map.of("group_info", info(g, me));
    }

    /** A group by group_id or rongyun_group_id; a group the caller is not in answers no members. */
    synchronized Map<String, ?> groupInfo(Call c) {
        long me = state.userId(c.token);
        return Map.of("group_info", info(open(c), me));
    }

    synchronized Map<String, ?> groupMembers(Call c) {
        long me = state.userId(c.token);
        Group g = member(c, me);
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : g.members) {
            list.add(state.profile(id));
        }
        return Map.of("members", list, "owner_id", g.owner);
    }

    /** The caller leaves. */
    synchronized Map<String, ?> quitGroup(Call c) {
        long me = state.userId(c.token);
        Group g = member(c, me);
        leave(g, me);
        return Map.of();
    }

    synchronized Map<String, ?> setMute(Call c) {
        long me = state.userId(c.token);
        Group g = member(c, me);
        Integer mute = c.intOrNull("is_mute");
        if (mute == null || mute < 0 || mute > 1) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: is_mute");
        }
        if (mute == 1) {
            g.muted.add(me);
        } else {
            g.muted.remove(me);
        }
        return Map.of("group_info", info(g, me));
    }

    /** Only the owner renames; a name of 1 to 20 characters. */
    synchronized Map<String, ?> modifyName(Call c) {
        long me = state.userId(c.token);
        Group g = member(c, me);
        String name = c.str("name");
        if (name == null || name.length() > 20) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: name");
        }
        if (g.owner != me) {
            throw new ApiException(NOT_OWNER, "Only the owner can rename the group");
        }
        g.name = name;
        return Map.of("group_info", info(g, me));
    }

    /**
     * Paid diamond orders, the latest first, 20 a page before the pay time last_pay_time in milliseconds (0: from the
     * start); each order's pay_time is in seconds.
     */
    Map<String, ?> spenders(Call c) {
        state.userId(c.token);
        String cursor = c.str("last_pay_time");
        long before;
        try {
            before = cursor == null || cursor.equals("0") ? Long.MAX_VALUE : Long.parseLong(cursor);
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: last_pay_time");
        }
        List<PayApi.Order> paid = pay.paidDiamondOrders();
        List<Map<String, Object>> list = new ArrayList<>();
        long last = 0;
        int more = 0;
        for (PayApi.Order o : paid) {
            if (o.paidAt >= before) {
                continue;
            }
            if (list.size() == 20) {
                more = 1;
                break;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user", state.profile(o.userId));
            item.put("buy_diamond", o.product.diamond());
            item.put("pay_time", o.paidAt / 1000);
            list.add(item);
            last = o.paidAt;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("has_next_page", more);
        out.put("last_pay_time", last);
        return out;
    }

    private Map<String, Object> info(Group g, long me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("group_id", g.id);
        m.put("rongyun_group_id", g.ryId);
        m.put("name", g.name);
        m.put("avatar", "");
        m.put("owner_id", g.owner);
        m.put("is_mute", g.muted.contains(me) ? 1 : 0);
        m.put("member_count", g.members.size());
        List<Map<String, Object>> members = new ArrayList<>();
        if (g.members.contains(me)) {
            for (long id : g.members) {
                members.add(state.profile(id));
            }
        }
        m.put("members", members);
        return m;
    }

    private Group open(Call c) {
        Group g = null;
        String ryId = c.str("rongyun_group_id");
        if (ryId != null) {
            g = groups.values().stream().filter(x -> x.ryId.equals(ryId)).findFirst().orElse(null);
        } else {
            String id = c.str("group_id");
            try {
                g = id == null ? null : groups.get(Long.parseLong(id));
            } catch (NumberFormatException e) {
                throw new ApiException(Call.BAD_PARAM, "Invalid parameter: group_id");
            }
        }
        if (g == null || g.closed) {
            throw new ApiException(NO_GROUP, "The group does not exist");
        }
        return g;
    }

    private Group member(Call c, long me) {
        Group g = open(c);
        if (!g.members.contains(me)) {
            throw new ApiException(NO_GROUP, "You are not in this group");
        }
        return g;
    }

    private static Set<Integer> ints(Call c, String name) {
        Set<Integer> out = new HashSet<>();
        JsonElement e = c.params.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) {
                out.add(x.getAsInt());
            }
        }
        return out;
    }
}
