// In-memory stand-in for the app's server: the home tab (newbie and nearby lists with their filter, live users,
// the lure offer, the header's entries, the treasure box's reward ads) and the night club.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

final class HomeApi {
    static final int NO_LOCATION = 2101;
    static final int NO_OFFER = 2201;
    static final int NOT_MCN = 2301;
    static final int NO_AD_LEFT = 2401;
    static final int CLUB_CLOSED = 2501;

    /** Pages a user without VIP may see of a list. */
    static final int FREE_PAGES = 1;
    static final int AD_REWARDS_PER_DAY = 10;
    static final int LURE_PRODUCT = 103;
    static final int CLUB_SPEEDUP_PRODUCT = 8010;

    private static final LocalTime CLUB_OPENS = LocalTime.of(20, 0);
    private static final LocalTime CLUB_CLOSES = LocalTime.of(4, 0);

    private final State state;
    private final PayApi pay;
    private final String baseUrl;
    /** The clock the night club's hours are read from. */
    private Clock clock = Clock.systemDefaultZone();
    private final Map<Long, LocalDate> lureDeclined = new HashMap<>();
    private final Map<Long, Integer> adRewards = new HashMap<>();
    private final Map<Long, LocalDate> adRewardDay = new HashMap<>();
    private final Set<Long> clubWaiting = new HashSet<>();
    private final Map<Long, Integer> lureBatch = new HashMap<>();

    HomeApi(State state, PayApi pay, String baseUrl) {
        this.state = state;
        this.pay = pay;
        this.baseUrl = baseUrl;
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // nickname, sex, birthday, nation, where they are, online, role, when they joined
        Object[][] people = {
                {"Ananya", 2, "14/02/2003", 1, 28.61, 77.21, true, 0, 1},
                {"Rahul", 1, "03/07/1998", 1, 28.70, 77.10, true, 0, 2},
                {"Priya", 2, "21/11/1995", 1, 19.08, 72.88, true, 32, 5},
                {"Mei", 2, "09/05/2000", 2, 31.23, 121.47, false, 0, 8},
                {"Wei", 1, "30/01/1990", 2, 39.90, 116.40, true, 0, 12},
                {"Emily", 2, "17/08/2001", 3, 40.71, -74.01, true, 1, 20},
                {"Jake", 1, "25/12/1985", 3, 34.05, -118.24, false, 0, 30},
                {"Nok", 2, "12/03/1999", 4, 13.76, 100.50, true, 32, 40},
                {"Budi", 1, "01/10/1996", 5, -6.21, 106.85, true, 0, 50},
                {"Sari", 2, "05/06/2004", 5, -6.90, 107.62, false, 0, 60},
                {"Maria", 2, "18/09/1993", 6, 14.60, 120.98, true, 0, 70},
                {"Jose", 1, "22/04/1979", 6, 10.32, 123.89, false, 0, 80},
                {"Kavya", 2, "08/12/1997", 1, 12.97, 77.59, true, 0, 90},
                {"Arjun", 1, "15/07/2002", 1, 28.54, 77.39, true, 0, 100},
                {"Lina", 2, "27/02/1994", 4, 18.79, 98.98, true, 0, 110},
                {"Dewi", 2, "11/11/2000", 5, -8.65, 115.22, true, 0, 120},
                {"Ravi", 1, "19/05/1991", 1, 22.57, 88.36, false, 0, 130},
                {"Chloe", 2, "02/09/1998", 3, 41.88, -87.63, true, 0, 140},
                {"Neha", 2, "23/01/1996", 1, 28.46, 77.03, true, 0, 150},
                {"Vikram", 1, "06/06/1988", 1, 18.52, 73.86, true, 0, 160},
                {"Anh", 2, "13/10/2001", 4, 13.74, 100.52, false, 0, 170},
                {"Rizal", 1, "29/03/1994", 5, -7.25, 112.75, true, 0, 180},
        };
        for (Object[] p : people) {
            long id = state.addUser((String) p[0], (int) p[1], (String) p[2], (int) p[3], (double) p[4], (double) p[5],
                    (boolean) p[6], (int) p[7], now - (int) p[8] * hour);
            if ((int) p[7] == 1 || p[0].equals("Ananya") || p[0].equals("Maria")) {
                state.setLive(id, true);
            }
        }
    }

    /** The newest users first. */
    Map<String, ?> newbieList(Call c) {
        long me = state.userId(c.token);
        return page(c, me, Comparator.comparingLong(State.PublicUser::createdAt).reversed(), null);
    }

    /** The users nearest to where the caller is, nearest first. */
    Map<String, ?> nearbyList(Call c) {
        long me = state.userId(c.token);
        Double lat = dbl(c, "latitude");
        Double lng = dbl(c, "longitude");
        if (lat == null || lng == null) {
            throw new ApiException(NO_LOCATION, "Your location is not available");
        }
        ToDoubleFunction<State.PublicUser> distance = u -> km(lat, lng, u.lat(), u.lng());
        return page(c, me, Comparator.comparingDouble(distance), distance);
    }

    /** Users who are live now, the longest-known first. */
    Map<String, ?> liveUsers(Call c) {
        long me = state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        state.publicUsers().stream().filter(u -> u.live() && u.userId() != me)
                .sorted(Comparator.comparingLong(State.PublicUser::createdAt))
                .limit(10).forEach(u -> list.add(user(u, u.profile())));
        return Map.of("list", list);
    }

    /** The offer: a diamond pack at a discount with three hosts online now; none for VIPs or after a decline today. */
    Map<String, ?> lureInfo(Call c) {
        long me = state.userId(c.token);
        if (state.isVip(me) || LocalDate.now().equals(lureDeclined.get(me))) {
            throw new ApiException(NO_OFFER, "No offer now");
        }
        List<State.PublicUser> hosts = state.publicUsers().stream()
                .filter(u -> u.sex() == 2 && u.online() && u.userId() != me)
                .sorted(Comparator.comparingLong(State.PublicUser::userId)).toList();
        int batch = lureBatch.merge(me, 0, Integer::sum);
        if (c.str("refresh") != null) {
            batch = lureBatch.merge(me, 1, Integer::sum);
        }
        List<Map<String, Object>> covers = new ArrayList<>();
        for (int i = 0; i < 3 && !hosts.isEmpty(); i++) {
            State.PublicUser u = hosts.get((batch * 3 + i) % hosts.size());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("nickname", u.nickname());
            m.put("videoUrl", baseUrl + "/lure/" + u.userId() + ".mp4");
            m.put("coverImg", u.avatar());
            covers.add(m);
        }
        PayApi.Product product = pay.products.stream().filter(p -> p.id() == LURE_PRODUCT).findFirst().orElseThrow();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("product", PayApi.view(product));
        out.put("cover_users", covers);
        return out;
    }

    /** The user closed the offer: it is not offered again today. */
    Map<String, ?> closeLure(Call c) {
        lureDeclined.put(state.userId(c.token), LocalDate.now());
        return Map.of();
    }

    Map<String, ?> liveShowConfig(Call c) {
        state.userId(c.token);
        return Map.of("enable", true);
    }

    /** Only MCN users go live; they then show among the live users. */
    Map<String, ?> startLive(Call c) {
        long me = state.userId(c.token);
        if ((state.publicUser(me).identity() & 1) == 0) {
            throw new ApiException(NOT_MCN, "Only MCN hosts can go live");
        }
        state.setLive(me, true);
        return Map.of("room_id", me);
    }

    /** Users without diamonds are shown the free diamonds task, the others the lucky games. */
    Map<String, ?> luckyGameConfig(Call c) {
        long me = state.userId(c.token);
        return Map.of("show_diamond", state.diamonds(me) == 0);
    }

    Map<String, ?> adRewardInfo(Call c) {
        long me = state.userId(c.token);
        return Map.of("enable", true, "remaining", remainingAds(me));
    }

    /** A reward ad of the treasure box was watched to its end: one of the day's views is used. */
    synchronized Map<String, ?> adReward(Call c) {
        long me = state.userId(c.token);
        if (c.str("reward_id") == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: reward_id");
        }
        if (remainingAds(me) <= 0) {
            throw new ApiException(NO_AD_LEFT, "No more rewards today");
        }
        adRewards.merge(me, 1, Integer::sum);
        return Map.of("remaining", remainingAds(me));
    }

    private synchronized int remainingAds(long userId) {
        if (!LocalDate.now().equals(adRewardDay.get(userId))) {
            adRewardDay.put(userId, LocalDate.now());
            adRewards.put(userId, 0);
        }
        return AD_REWARDS_PER_DAY - adRewards.get(userId);
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    Map<String, ?> clubConfig(Call c) {
        state.userId(c.token);
        Map<String, Object> out = new LinkedHashMap<>();
        LocalTime now = LocalTime.now(clock);
        out.put("open", !now.isBefore(CLUB_OPENS) || now.isBefore(CLUB_CLOSES));
        out.put("open_time", "20:00-04:00");
        out.put("speedup_product_id", CLUB_SPEEDUP_PRODUCT);
        return out;
    }

    /** Matches the caller with a night club host online (partner_id: a given one), or keeps them waiting. */
    synchronized Map<String, ?> clubStartMatch(Call c) {
        long me = state.userId(c.token);
        String partnerId = c.str("partner_id");
        long wanted = partnerId == null ? 0 : Long.parseLong(partnerId);
        State.PublicUser host = state.publicUsers().stream()
                .filter(u -> (u.identity() & 32) != 0 && u.online() && u.userId() != me)
                .filter(u -> wanted == 0 || u.userId() == wanted)
                .min(Comparator.comparingLong(State.PublicUser::userId)).orElse(null);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("match_type", state.isVip(me) ? 1 : 0);
        if (host == null) {
            clubWaiting.add(me);
            out.put("waiting", true);
        } else {
            clubWaiting.remove(me);
            out.put("waiting", false);
            out.put("partner", user(host, host.profile()));
        }
        return out;
    }

    synchronized Map<String, ?> clubCancelMatch(Call c) {
        clubWaiting.remove(state.userId(c.token));
        return Map.of();
    }

    private Map<String, ?> page(Call c, long me, Comparator<State.PublicUser> order,
                                ToDoubleFunction<State.PublicUser> distance) {
        int page = positive(c, "page", 1);
        int size = positive(c, "page_size", 20);
        if (size > 50) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: page_size");
        }
        Integer sex = c.intOrNull("sex");
        int minAge = positive(c, "min_age", 18);
        int maxAge = positive(c, "max_age", 99);
        if (sex != null && (sex < 0 || sex > 2) || minAge > maxAge) {
            throw new ApiException(Call.BAD_PARAM, "Invalid filter");
        }
        Set<Integer> nations = new HashSet<>();
        JsonElement n = c.params.get("nations");
        if (n != null && n.isJsonArray()) {
            for (JsonElement e : (JsonArray) n) {
                nations.add(e.getAsInt());
            }
        }
        List<State.PublicUser> all = state.publicUsers().stream()
                .filter(u -> u.userId() != me && u.birthday() != null && !u.birthday().isEmpty())
                .filter(u -> distance == null || !Double.isNaN(u.lat()))
                .filter(u -> sex == null || sex == 0 || u.sex() == sex)
                .filter(u -> u.age() >= minAge && u.age() <= (maxAge >= 50 ? 200 : maxAge))
                .filter(u -> nations.isEmpty() || nations.contains(u.nation()))
                .sorted(order).toList();
        boolean vip = state.isVip(me);
        int from = (page - 1) * size;
        List<Map<String, Object>> list = new ArrayList<>();
        boolean limited = !vip && page > FREE_PAGES;
        if (!limited) {
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                State.PublicUser u = all.get(i);
                list.add(user(u, distance == null ? u.profile()
                        : String.format(Locale.US, "%.1f km", distance.applyAsDouble(u))));
            }
        }
        boolean more = all.size() > from + size;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("has_more", !limited && more ? 1 : 0);
        out.put("vip_limited", limited ? 1 : 0);
        return out;
    }

    private static Map<String, Object> user(State.PublicUser u, String line) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId());
        m.put("ry_id", u.ryId());
        m.put("nickname", u.nickname());
        m.put("avatar", u.avatar());
        m.put("sex", u.sex());
        m.put("birthday", u.birthday());
        if (u.birthday() != null && !u.birthday().isEmpty()) {
            m.put("age", u.age());
        }
        m.put("nation", u.nation());
        m.put("vip", u.vip() ? 1 : 0);
        m.put("online", u.online() ? 1 : 0);
        m.put("profile_order", line);
        m.put("background", u.background());
        m.put("home_background", u.background().isEmpty() ? 0 : 1);
        return m;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int positive(Call c, String name, int fallback) {
        Integer v = c.intOrNull(name);
        if (v == null) {
            return fallback;
        }
        if (v < 1) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
        return v;
    }

    private static Double dbl(Call c, String name) {
        String s = c.str(name);
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
    }
}
