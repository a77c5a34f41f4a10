// In-memory stand-in for the app's server: the match cards (rounds of recommended users with their videos, chat
// tags and call prices; likes, passes and the likes ranking) and the night club histories (from the clubs' minute
// records).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CardsApi {
    static final int ALREADY_LIKED = 6101;
    static final int NO_LIKES_LEFT = 6102;
    static final int NO_SUCH_USER = 6103;

    /** Cards in a round, for a user without and with VIP. */
    static final int FREE_CARDS = 5;
    static final int VIP_CARDS = 10;
    /** Likes in a round without VIP. */
    static final int FREE_LIKES = 3;
    /** Where the lure offer goes among a non-VIP's cards (1-based). */
    static final int LURE_POSITION = 3;


    private static final class Round {
        final List<Long> users = new ArrayList<>();
        final long startedAt = System.currentTimeMillis();
        long nextTime;
        int likes;
    }

    private record Tag(String name, String tips) {}

    private final State state;
    private final LiveApi live;
    private final CallApi calls;
    private final String baseUrl;
    private final Map<Long, Round> rounds = new HashMap<>();
    private final Map<Long, Integer> shown = new HashMap<>();
    private final Map<Long, Set<Long>> ignored = new HashMap<>();
    private final Map<Long, Set<Long>> liked = new HashMap<>();
    private final Map<Long, Tag> tags = new HashMap<>();
    private final Map<Long, String> videos = new HashMap<>();
    private long roundMs = 10 * 60_000;

    CardsApi(State state, LiveApi live, CallApi calls, String baseUrl) {
        this.state = state;
        this.live = live;
        this.calls = calls;
        this.baseUrl = baseUrl;
    }

    /** This round of cards; a new one once its time is up (the users not seen yet, then from the start). */
    synchronized Map<String, ?> cards(Call c) {
        long me = state.userId(c.token);
        boolean vip = state.isVip(me);
        long now = System.currentTimeMillis();
        Round round = rounds.get(me);
        if (round == null || now >= round.nextTime) {
            Set<Long> passed = ignored.getOrDefault(me, Set.of());
            List<State.PublicUser> all = state.publicUsers().stream()
                    .filter(u -> u.userId() != me && !passed.contains(u.userId()))
                    .filter(u -> u.birthday() != null && !u.birthday().isEmpty())
                    .sorted(Comparator.comparing((State.PublicUser u) -> !u.online())
                            .thenComparingLong(State.PublicUser::userId)).toList();
            round = new Round();
            round.nextTime = round.startedAt + roundMs;
            int from = shown.getOrDefault(me, 0);
            for (int i = 0; i < Math.min(vip ? VIP_CARDS : FREE_CARDS, all.size()); i++) {
                round.users.add(all.get((from + i) % all.size()).userId());
            }
            shown.put(me, all.isEmpty() ? 0 : (from + round.users.size()) % all.size());
            rounds.put(me, round);
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (long id : round.users) {
            users.add(card(me, state.publicUser(id)));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("users", users);
        out.put("rank_users", rank());
        out.put("rank_url", baseUrl + "/h5/rankUrl.html?type=match");
        out.put("cover_user_position", vip ? 0 : LURE_POSITION);
        out.put("cur_time", now);
        out.put("next_time", round.nextTime);
        out.put("game_center_url", baseUrl + "/h5/luckyWheel.html");
        return out;
    }

    synchronized Map<String, ?> like(Call c) {
        long me = state.userId(c.token);
        long to = target(c, me);
        Set<Long> mine = liked.computeIfAbsent(me, k -> new HashSet<>());
        if (mine.contains(to)) {
            throw new ApiException(ALREADY_LIKED, "You already liked this user");
        }
        Round round = rounds.get(me);
        if (!state.isVip(me) && round != null && round.likes >= FREE_LIKES) {
            throw new ApiException(NO_LIKES_LEFT, "No likes left in this round, become VIP for more");
        }
        mine.add(to);
        if (round != null) {
            round.likes++;
        }
        return Map.of();
    }

    /** The user passed this card's user: they are not shown again. */
    synchronized Map<String, ?> ignore(Call c) {
        long me = state.userId(c.token);
        ignored.computeIfAbsent(me, k -> new HashSet<>()).add(target(c, me));
        return Map.of();
    }

    synchronized Set<Long> passed(long me) {
        return Set.copyOf(ignored.getOrDefault(me, Set.of()));
    }

    /** The night club hosts this user was a guest of, each with the time spent, newest first. */
    synchronized Map<String, ?> userHistory(Call c) {
        long me = state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.PublicUser host : state.publicUsers()) {
            if ((host.identity() & 32) != 0) {
                Map<String, Object> visit = visits(host.userId()).get(me);
                if (visit != null) {
                    visit.put("other_user_info", user(host));
                    list.add(visit);
                }
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("create_time")).reversed());
        return Map.of("list", list);
    }

    /** The guests of this host's club, each with the time spent and the coins paid, newest first. */
    synchronized Map<String, ?> hostHistory(Call c) {
        long me = state.userId(c.token);
        if ((state.publicUser(me).identity() & 32) == 0) {
            throw new ApiException(LiveApi.NOT_CLUB_HOST, "Not a night club host");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        visits(me).forEach((guest, visit) -> {
            visit.put("user", user(state.publicUser(guest)));
            list.add(visit);
        });
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("create_time")).reversed());
        return Map.of("list", list);
    }

    /** Each guest's paid minutes in a club: duration (s), coins and the last minute's time. */
    private Map<Long, Map<String, Object>> visits(long hostId) {
        Map<Long, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> r : live.records(hostId, true)) {
            if ((int) r.get("from_type") != LiveApi.FROM_TIME) {
                continue;
            }
            Map<String, Object> v = out.computeIfAbsent((Long) r.get("from_id"), k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("duration", 0L);
                m.put("coins", 0);
                return m;
            });
            v.put("duration", (Long) v.get("duration") + 60);
            v.put("coins", (int) v.get("coins") + (int) r.get("x_coin"));
            v.put("create_time", (Long) r.get("create_at"));
        }
        return out;
    }

    private long target(Call c, long me) {
        String id = c.str("user_id");
        long to;
        try {
            to = id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            to = 0;
        }
        if (to == me || !state.hasUser(to)) {
            throw new ApiException(NO_SUCH_USER, "No such user");
        }
        return to;
    }

    /** The most liked users, at most three. */
    private List<Map<String, Object>> rank() {
        Map<Long, Integer> counts = new HashMap<>();
        liked.values().forEach(set -> set.forEach(id -> counts.merge(id, 1, Integer::sum)));
        return counts.entrySet().stream()
                .sorted(Map.Entry.<Long, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(3).map(e -> user(state.publicUser(e.getKey()))).toList();
    }

    private Map<String, Object> card(long me, State.PublicUser u) {
        Map<String, Object> m = user(u);
        m.put("call_cost", calls.videoPrice(u.userId()));
        String video = videos.get(u.userId());
        m.put("recommend_video", video);
        m.put("background", video == null ? List.of() : List.of(Map.of("type", 1, "file", video)));
        Tag tag = tags.get(u.userId());
        if (tag != null) {
            m.put("tag", Map.of("name", tag.name(), "list_tips", tag.tips()));
        }
        m.put("is_liked", liked.getOrDefault(me, Set.of()).contains(u.userId()));
        return m;
    }

    private static Map<String, Object> user(State.PublicUser u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId());
        m.put("ry_id", u.ryId());
        m.put("nickname", u.nickname());
        m.put("avatar", u.avatar());
        m.put("sex", u.sex());
        if (u.birthday() != null && !u.birthday().isEmpty()) {
            m.put("age", u.age());
        }
        m.put("nation", u.nation());
        m.put("vip", u.vip() ? 1 : 0);
        m.put("online", u.online() ? 1 : 0);
        m.put("profile", u.profile());
        return m;
    }

    synchronized void setTag(long userId, String name, String tips) {
        tags.put(userId, new Tag(name, tips));
    }

    synchronized void setVideo(long userId, String url) {
        videos.put(userId, url);
    }

    /** How long a round runs (a test shortens it). */
    synchronized void setRoundSeconds(int seconds) {
        roundMs = seconds * 1000L;
    }
}
