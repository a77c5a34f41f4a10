// In-memory stand-in for the app's server: the seven-day check-in. Each day in a row checked in moves the user
// one entry on (a missed day starts again at the first); its reward is free video matches.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Check-in records live only in this object's map, keyed by user id, so they vanish when the
 * process ends.
 */
final class TaskApi {
    static final int ALREADY_CHECKED_IN = 6040;
    static final int REWARD_FREE_MATCHES = 1;
    static final String CHECK_IN = "check_in";
    private static final int[] FREE_MATCHES = {1, 1, 2, 2, 3, 3, 5};

    private static final class CheckIns {
        LocalDate last;
        LocalDate alerted;
        int streak;
    }

    private final State state;
    private final MatchApi match;
    private final Map<Long, CheckIns> users = new HashMap<>();

    TaskApi(State state, MatchApi match) {
        this.state = state;
        this.match = match;
    }

    synchronized Map<String, ?> info(Call c) {
        return view(checkIns(c));
    }

    synchronized Map<String, ?> checkIn(Call c) {
        long uid = state.userId(c.token);
        CheckIns u = checkIns(c);
        LocalDate today = LocalDate.now();
        if (today.equals(u.last)) {
            throw new ApiException(ALREADY_CHECKED_IN, "Already checked in today");
        }
        u.streak = today.minusDays(1).equals(u.last) && u.streak < FREE_MATCHES.length ? u.streak + 1 : 1;
        u.last = today;
        match.addFreeMatches(uid, FREE_MATCHES[u.streak - 1]);
        return view(u);
    }

    synchronized Map<String, ?> alerted(Call c) {
        checkIns(c).alerted = LocalDate.now();
        return Map.of();
    }

    private CheckIns checkIns(Call c) {
        if (!CHECK_IN.equals(c.str("key")) && c.params.has("key")) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: key");
        }
        return users.computeIfAbsent(state.userId(c.token), k -> new CheckIns());
    }

    private static Map<String, Object> view(CheckIns u) {
        LocalDate today = LocalDate.now();
        boolean checkedToday = today.equals(u.last);
        boolean running = checkedToday || today.minusDays(1).equals(u.last);
        int done = running ? u.streak : 0;
        int index = checkedToday ? done - 1 : done % FREE_MATCHES.length;
        if (!checkedToday && done == FREE_MATCHES.length) {
            done = 0;
        }
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < FREE_MATCHES.length; i++) {
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put("title", FREE_MATCHES[i] + " free matches");
            reward.put("icon", "");
            reward.put("reward_title", "Free matches");
            reward.put("reward_icon", "");
            reward.put("value", FREE_MATCHES[i]);
            reward.put("type", REWARD_FREE_MATCHES);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("sub_key", "day_" + (i + 1));
            day.put("sub_title", "Day " + (i + 1));
            day.put("status", i < done ? 1 : 0);
            day.put("reward", reward);
            days.add(day);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("key", CHECK_IN);
        info.put("is_alert", today.equals(u.alerted) ? 1 : 0);
        info.put("detail_title", "Daily check-in");
        info.put("detail_sub_title", "Check in every day for more free matches");
        info.put("index", index);
        info.put("sub_task_list", days);
        return Map.of("task_info", info);
    }
}
