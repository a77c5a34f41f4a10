// In-memory stand-in for the app's server: other users' profiles, friends, blocks, search and user sources.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContactsApi {
    static final int NOT_FOUND = 2012;

    private final State state;
    private final Relations relations;

    ContactsApi(State state, Relations relations) {
        this.state = state;
        this.relations = relations;
    }

    Map<String, ?> otherUserInfo(Call c) {
        long owner = state.userId(c.token);
        Long id = c.str("slave_id") != null ? id(c, "slave_id") : null;
        if (id == null) {
            String ryId = c.str("slave_ry_id");
            if (ryId == null) {
                throw new ApiException(Call.BAD_PARAM, "Invalid parameter: slave_id");
            }
            id = state.userIdByRyId(ryId);
        }
        return user(owner, id);
    }

    Map<String, ?> otherUserInfos(Call c) {
        long owner = state.userId(c.token);
        JsonElement ids = c.params.get("slave_ids");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: slave_ids");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : (JsonArray) ids) {
            long id = e.getAsLong();
            if (state.hasUser(id)) {
                list.add(user(owner, id));
            }
        }
        return Map.of("relation_infos", list);
    }

    /** The users whose relation with the caller changed after unix_time (ms), and the time of the last change. */
    Map<String, ?> friendsByTime(Call c) {
        long owner = state.userId(c.token);
        String since = c.str("unix_time");
        long from = since == null ? 0 : id(c, "unix_time");
        List<Map<String, Object>> list = new ArrayList<>();
        long last = from;
        for (long id : relations.changedSince(owner, from)) {
            list.add(user(owner, id));
            last = Math.max(last, relations.changeTime(owner, id));
        }
        return Map.of("relation_info", list, "update_time", last);
    }

    /** Ends the friendship both ways; weight is the relation left. */
    Map<String, ?> delFriend(Call c) {
        long owner = state.userId(c.token);
        long other = other(c, owner, "slave_id");
        relations.unfriend(owner, other);
        return Map.of("weight", relations.relation(owner, other));
    }

    Map<String, ?> addBlock(Call c) {
        return block(c, true);
    }

    Map<String, ?> delBlock(Call c) {
        return block(c, false);
    }

    Map<String, ?> findUser(Call c) {
        long owner = state.userId(c.token);
        String word = c.str("find_str");
        if (word == null) {
            throw new ApiException(Call.BAD_PARAM, "Please enter a phone number or ID");
        }
        Long id = state.findUser(word);
        return user(owner, id);
    }

    Map<String, ?> saveUserSource(Call c) {
        long owner = state.userId(c.token);
        long other = other(c, owner, "slave_id");
        Integer source = c.intOrNull("source");
        if (source == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: source");
        }
        relations.setSource(owner, other, source);
        return Map.of();
    }

    private Map<String, ?> block(Call c, boolean blocked) {
        long owner = state.userId(c.token);
        long other = other(c, owner, "slave_user_id");
        relations.block(owner, other, blocked);
        return user(owner, other);
    }

    private Map<String, Object> user(long owner, Long id) {
        if (id == null || !state.hasUser(id)) {
            throw new ApiException(NOT_FOUND, "User not found");
        }
        Map<String, Object> m = new LinkedHashMap<>(state.profile(id));
        m.put("relation", relations.relation(owner, id));
        return m;
    }

    /** Another existing user than the caller. */
    private long other(Call c, long owner, String name) {
        long id = id(c, name);
        if (id == owner) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
        if (!state.hasUser(id)) {
            throw new ApiException(NOT_FOUND, "User not found");
        }
        return id;
    }

    private static long id(Call c, String name) {
        String s = c.str(name);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
    }
}
