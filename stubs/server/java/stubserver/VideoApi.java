// In-memory stand-in for the app's server: the video area's match history (from the pairings MatchApi ended) and
// the induce match: a few shown women online a day, each one's video, and a video call to her charged in diamonds.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VideoApi {
    static final int NO_INDUCE_LEFT = 6040;
    static final int NOT_SHOWN = 6041;
    static final int INDUCE_PER_DAY = 3;
    static final int CALL_COST = 60;
    static final int PRODUCT_ID = 101;

    private final State state;
    private final MatchApi match;
    private final String baseUrl;
    private final Map<Long, Integer> usedToday = new HashMap<>();
    private final Map<Long, LocalDate> usedDay = new HashMap<>();
    private final Map<Long, Long> shown = new HashMap<>();
    private int matchSeconds = 30;
    private int previewSeconds = 10;

    VideoApi(State state, MatchApi match, String baseUrl) {
        this.state = state;
        this.match = match;
        this.baseUrl = baseUrl;
    }

    /** The women online and in all, the induce matches left today, when they renew, the call's price. */
    synchronized Map<String, ?> induceInfo(Call c) {
        long uid = state.userId(c.token);
        List<State.PublicUser> women = women();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("waiting_girls", women.stream().filter(State.PublicUser::online).count());
        out.put("looking_girls", women.size());
        out.put("left_times", INDUCE_PER_DAY - used(uid));
        out.put("next_time", LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        out.put("call_cost", CALL_COST);
        out.put("product_id", PRODUCT_ID);
        out.put("match_seconds", matchSeconds);
        out.put("preview_seconds", previewSeconds);
        return out;
    }

    /** Shows the next woman online (after the one shown before); takes one of today's induce matches. */
    synchronized Map<String, ?> induceMatch(Call c) {
        long uid = state.userId(c.token);
        if (used(uid) >= INDUCE_PER_DAY) {
            throw new ApiException(NO_INDUCE_LEFT, "No more matches today");
        }
        List<State.PublicUser> online = women().stream().filter(State.PublicUser::online).toList();
        if (online.isEmpty()) {
            throw new ApiException(NO_INDUCE_LEFT, "Nobody is online");
        }
        Long last = shown.get(uid);
        int next = 0;
        for (int i = 0; i < online.size(); i++) {
            if (last != null && online.get(i).userId() == last) {
                next = (i + 1) % online.size();
            }
        }
        State.PublicUser p = online.get(next);
        usedToday.put(uid, used(uid) + 1);
        shown.put(uid, p.userId());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user_id", p.userId());
        out.put("ry_id", p.ryId());
        out.put("nickname", p.nickname());
        out.put("avatar", p.avatar());
        out.put("profile", p.profile());
        out.put("age", p.birthday() == null || p.birthday().isEmpty() ? 0 : p.age());
        out.put("nation_name", state.countries.stream().filter(k -> k.id() == p.nation()).map(State.Country::name)
                .findFirst().orElse(""));
        out.put("video_url", baseUrl + "/induce/" + p.userId() + ".mp4");
        return out;
    }

    /** A video call to the woman shown: too few diamonds is 6024; she answers when online, and then it is paid. */
    synchronized Map<String, ?> induceCall(Call c) {
        long uid = state.userId(c.token);
        Long to = shown.get(uid);
        if (to == null || !String.valueOf(to).equals(c.str("user_id"))) {
            throw new ApiException(NOT_SHOWN, "The user was not shown to you");
        }
        if (state.diamonds(uid) < CALL_COST) {
            throw new ApiException(MatchApi.NOT_ENOUGH_DIAMONDS, "Not enough diamonds");
        }
        boolean answered = state.publicUser(to).online();
        if (answered) {
            state.spend(uid, CALL_COST);
        }
        return Map.of("answered", answered, "diamonds", state.diamonds(uid));
    }

    synchronized void setInduceTiming(int matchSeconds, int previewSeconds) {
        this.matchSeconds = matchSeconds;
        this.previewSeconds = previewSeconds;
    }

    private List<State.PublicUser> women() {
        return state.publicUsers().stream().filter(p -> p.sex() == 2 && p.identity() == 0).toList();
    }

    private int used(long uid) {
        LocalDate today = LocalDate.now();
        if (!today.equals(usedDay.get(uid))) {
            usedDay.put(uid, today);
            usedToday.put(uid, 0);
        }
        return usedToday.get(uid);
    }

    /** The caller's ended matches, newest first, each with the peer's profile, the call's length and its end. */
    Map<String, ?> matchHistory(Call c) {
        long uid = state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> entry : match.history(uid)) {
            long peer = (Long) entry.get("target_user_id");
            Map<String, Object> user = state.profile(peer);
            State.PublicUser p = state.publicUser(peer);
            long duration = (Long) entry.get("duration");
            user.put("vip", p.vip() ? 1 : 0);
            user.put("online", p.online() ? 1 : 0);
            user.put("duration", duration);
            user.put("hangup_time", ((Long) entry.get("time")) / 1000 + duration);
            list.add(user);
        }
        return Map.of("list", list);
    }
}
