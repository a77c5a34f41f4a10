// In-memory stand-in for the app's server: the video area's match history (from the pairings MatchApi ended).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class VideoApi {
    private final State state;
    private final MatchApi match;

    VideoApi(State state, MatchApi match) {
        this.state = state;
        this.match = match;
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
