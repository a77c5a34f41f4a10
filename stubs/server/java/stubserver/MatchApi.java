// In-memory stand-in for the app's server: random video matches (config, free times, the waiting queue and its
// pairings, charges, hang-ups and the histories). A pairing is only answered here: the match-call IM message that
// tells each side of it comes through the IM service, which this process is not, so a test delivers it as the
// peer's side would.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class MatchApi {
    static final int NOT_ENOUGH_DIAMONDS = 6024;
    static final int REPEATED_CHARGE = 6011;
    static final int NO_SUCH_MATCH = 6030;
    static final int NOT_AN_MCN = 6031;

    static final int FREE_MATCHES_PER_DAY = 3;
    static final int REWARD_FREE_TIMES = 2;
    static final int AD_PROBABILITY = 50;
    static final int MATCH_COST = 10;
    static final int FILTER_COST = 20;
    /** A call that lasted this many seconds counts as a valid match. */
    static final int VALID_SECONDS = 10;
    static final int HANG_UP_FORCED = 3;

    private record Waiting(long userId, int filterSex) {}

    private static final class Match {
        final String channelId = "match_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        final String token = UUID.randomUUID().toString().replace("-", "");
        final long a, b;
        final int filterA, filterB;
        final long startedAt = System.currentTimeMillis();
        final Set<Long> charged = new HashSet<>();
        final Set<String> randomKeys = new HashSet<>();
        boolean ended, valid;

        Match(Waiting first, Waiting second) {
            a = first.userId;
            filterA = first.filterSex;
            b = second.userId;
            filterB = second.filterSex;
        }

        boolean has(long userId) {
            return a == userId || b == userId;
        }

        long peerOf(long userId) {
            return a == userId ? b : a;
        }

        int filterOf(long userId) {
            return a == userId ? filterA : filterB;
        }
    }

    private final State state;
    private final Deque<Waiting> queue = new ArrayDeque<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<Long, Integer> leftToday = new HashMap<>();
    private final Map<Long, LocalDate> leftDay = new HashMap<>();
    private final Map<Long, Integer> mcnPrices = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> histories = new HashMap<>();
    private int countdownSeconds = 600;
    private int mcnBillingBeginSeconds = 10;

    MatchApi(State state) {
        this.state = state;
    }

    /** The entry banner of a screen by its enter_key: the video match tab's opens the game center; other keys have none. */
    private final Map<String, Map<String, Object>> entries = new HashMap<>(Map.of("video_match",
            Map.of("enter_key", "video_match", "enter_type", 1, "enter_url", "", "enter_icon", "")));

    synchronized Map<String, ?> enterSetting(Call c) {
        state.userId(c.token);
        String key = c.str("enter_key");
        if (key == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: enter_key");
        }
        return entries.getOrDefault(key, Map.of("enter_key", key, "enter_type", 0));
    }

    synchronized Map<String, ?> config(Call c) {
        return configOf(state.userId(c.token));
    }

    /** Gives the countdown's free matches to a user who has none left today. */
    synchronized Map<String, ?> addTimes(Call c) {
        long uid = state.userId(c.token);
        if (left(uid) == 0) {
            leftToday.put(uid, REWARD_FREE_TIMES);
        }
        return configOf(uid);
    }

    /**
     * Puts the user in the queue, wanting a peer of filter_sex (0: anyone). A match the user can't pay for is
     * refused: a filtered one costs FILTER_COST diamonds, a plain one a free match, else MATCH_COST (VIP: free).
     */
    synchronized Map<String, ?> start(Call c) {
        long uid = state.userId(c.token);
        Integer filter = c.intOrNull("filter_sex");
        int filterSex = filter == null ? 0 : filter;
        if (filterSex < 0 || filterSex > 2) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: filter_sex");
        }
        int diamonds = state.diamonds(uid);
        if (filterSex != 0 ? diamonds < FILTER_COST
                : !state.isVip(uid) && left(uid) == 0 && diamonds < MATCH_COST) {
            throw new ApiException(NOT_ENOUGH_DIAMONDS, "Not enough diamonds");
        }
        Map<String, Object> pairing = enqueue(new Waiting(uid, filterSex));
        return pairing == null ? Map.of("matched", false) : pairing;
    }

    synchronized Map<String, ?> cancel(Call c) {
        long uid = state.userId(c.token);
        queue.removeIf(w -> w.userId == uid);
        return Map.of();
    }

    /** One charge per user and call: see start for what it costs. */
    synchronized Map<String, ?> charge(Call c) {
        long uid = state.userId(c.token);
        Match m = matchOf(uid, c.str("channel_id"));
        if (m.charged.add(uid)) {
            if (m.filterOf(uid) != 0) {
                spendOrUndo(m, uid, FILTER_COST);
            } else if (!state.isVip(uid)) {
                int left = left(uid);
                if (left > 0) {
                    leftToday.put(uid, left - 1);
                } else {
                    spendOrUndo(m, uid, MATCH_COST);
                }
            }
        }
        return Map.of("today_free_match", left(uid));
    }

    /** Ends the call for both sides; the first hang-up decides whether it was valid and writes the histories. */
    synchronized Map<String, ?> hangup(Call c) {
        long uid = state.userId(c.token);
        Match m = matchOf(uid, c.str("channel_id"));
        long duration = longParam(c, "duration");
        Integer type = c.intOrNull("hang_up_type");
        if (!m.ended) {
            m.ended = true;
            m.valid = duration >= VALID_SECONDS && (type == null || type != HANG_UP_FORCED);
            record(m, duration, m.valid ? "valid" : "invalid");
        }
        return Map.of("is_valid_match", m.valid);
    }

    synchronized Map<String, ?> refuse(Call c) {
        long uid = state.userId(c.token);
        Match m = matchOf(uid, c.str("channel_id"));
        if (!m.ended) {
            m.ended = true;
            record(m, 0, "refused");
        }
        return Map.of();
    }

    /** A minute of a call with an MCN user, at that user's price; each random_key is charged once. */
    synchronized Map<String, ?> costByTime(Call c) {
        long uid = state.userId(c.token);
        Match m = matchOf(uid, c.str("channel_id"));
        long to = longParam(c, "to_user_id");
        String key = c.str("random_key");
        if (key == null || m.peerOf(uid) != to) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + (key == null ? "random_key" : "to_user_id"));
        }
        Integer price = mcnPrices.get(to);
        if (price == null) {
            throw new ApiException(NOT_AN_MCN, "The user charges nothing");
        }
        if (!m.randomKeys.add(key)) {
            throw new ApiException(REPEATED_CHARGE, "Already charged");
        }
        try {
            state.spend(uid, price);
        } catch (ApiException e) {
            m.randomKeys.remove(key);
            throw e;
        }
        return Map.of();
    }

    synchronized void addFreeMatches(long userId, int count) {
        leftToday.put(userId, left(userId) + count);
    }

    /** A test's own call: the user joins the queue as its app would; answers the pairing, or null while waiting. */
    synchronized Map<String, Object> queue(long userId, int filterSex) {
        return enqueue(new Waiting(userId, filterSex));
    }

    synchronized void setMcnPrice(long userId, int pricePerMinute) {
        mcnPrices.put(userId, pricePerMinute);
    }

    synchronized void setTiming(int countdownSeconds, int mcnBillingBeginSeconds) {
        this.countdownSeconds = countdownSeconds;
        this.mcnBillingBeginSeconds = mcnBillingBeginSeconds;
    }

    synchronized List<Map<String, Object>> history(long userId) {
        return new ArrayList<>(histories.getOrDefault(userId, List.of()));
    }

    private Map<String, Object> enqueue(Waiting me) {
        queue.removeIf(w -> w.userId == me.userId);
        int mySex = state.sex(me.userId);
        for (Iterator<Waiting> it = queue.iterator(); it.hasNext(); ) {
            Waiting other = it.next();
            if (accepts(me.filterSex, state.sex(other.userId)) && accepts(other.filterSex, mySex)) {
                it.remove();
                Match m = new Match(other, me);
                matches.put(m.channelId, m);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("matched", true);
                out.put("channel_id", m.channelId);
                out.put("room_token", m.token);
                out.put("target_user_id", other.userId);
                return out;
            }
        }
        queue.addLast(me);
        return null;
    }

    private static boolean accepts(int filterSex, int sex) {
        return filterSex == 0 || filterSex == sex;
    }

    private void spendOrUndo(Match m, long uid, int diamonds) {
        try {
            state.spend(uid, diamonds);
        } catch (ApiException e) {
            m.charged.remove(uid);
            throw e;
        }
    }

    private Match matchOf(long uid, String channelId) {
        Match m = channelId == null ? null : matches.get(channelId);
        if (m == null || !m.has(uid)) {
            throw new ApiException(NO_SUCH_MATCH, "No such match");
        }
        return m;
    }

    private int left(long uid) {
        LocalDate today = LocalDate.now();
        if (!today.equals(leftDay.get(uid))) {
            leftDay.put(uid, today);
            leftToday.put(uid, FREE_MATCHES_PER_DAY);
        }
        return leftToday.get(uid);
    }

    private Map<String, Object> configOf(long uid) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("matching_tips", List.of("Smile, someone is about to see you", "Say hi first, it works",
                "Good light makes a good first look"));
        out.put("left_match_counts", left(uid));
        out.put("half_count_down", countdownSeconds);
        out.put("mcn_billing_begin_time", mcnBillingBeginSeconds);
        out.put("reward_free_times", REWARD_FREE_TIMES);
        out.put("ad_probability", AD_PROBABILITY);
        out.put("match_cost", MATCH_COST);
        out.put("filter_cose", FILTER_COST);
        out.put("is_can_hal_time", 1);
        return out;
    }

    private void record(Match m, long duration, String result) {
        for (long uid : new long[]{m.a, m.b}) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("channel_id", m.channelId);
            entry.put("target_user_id", m.peerOf(uid));
            entry.put("duration", duration);
            entry.put("result", result);
            entry.put("time", m.startedAt);
            histories.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, entry);
        }
    }

    private static long longParam(Call c, String name) {
        String s = c.str(name);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
    }
}
