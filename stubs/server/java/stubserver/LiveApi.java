// In-memory stand-in for the app's server: live rooms (MCN hosts who are live) and night club rooms (night club
// hosts), each with its host and at most one guest who pays the room's price in diamonds a minute; the host's
// coin records and the club's events (guests joining and leaving, gifts).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LiveApi {
    static final int NOT_LIVE = 2550;
    static final int ROOM_TAKEN = 2551;
    static final int IN_ROOM = 2543;
    static final int NOT_IN_ROOM = 2552;
    static final int NOT_CLUB_HOST = 2553;
    /** Diamonds a minute with a live host, and in a club. */
    static final int LIVE_PRICE = 30;
    static final int CLUB_PRICE = 60;
    /** A coin record's from_type: the guest's minutes, a gift. */
    static final int FROM_TIME = 25;
    static final int FROM_GIFT = 26;
    /** Club event types: a guest came, a guest left, a gift. */
    static final int EVENT_JOIN = 1;
    static final int EVENT_OUT = 2;
    static final int EVENT_GIFT = 3;


    private static final class Room {
        final long host;
        final boolean club;
        final int price;
        Long guest;
        long guestSince;
        final Set<Long> lookers = new HashSet<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        final Map<String, Integer> gifts = new LinkedHashMap<>();

        Room(long host, boolean club) {
            this.host = host;
            this.club = club;
            this.price = club ? CLUB_PRICE : LIVE_PRICE;
        }
    }

    private final State state;
    private final String baseUrl;
    private final Map<Long, Room> live = new HashMap<>();
    private final Map<Long, Room> clubs = new HashMap<>();

    LiveApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    /** The hosts who are live now, the longest-known first, a page at a time. */
    Map<String, ?> liveRooms(Call c) {
        long me = state.userId(c.token);
        int page = positive(c, "page", 1);
        int size = positive(c, "page_size", 10);
        List<State.PublicUser> hosts = state.publicUsers().stream().filter(u -> u.live() && u.userId() != me)
                .sorted(Comparator.comparingLong(State.PublicUser::createdAt)).toList();
        List<Map<String, Object>> list = new ArrayList<>();
        int from = (page - 1) * size;
        synchronized (this) {
            for (int i = from; i < Math.min(hosts.size(), from + size); i++) {
                State.PublicUser u = hosts.get(i);
                Room r = live.get(u.userId());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("room_id", u.userId());
                m.put("price", LIVE_PRICE);
                m.put("video_stream_url", baseUrl + "/live/" + u.userId() + ".flv");
                m.put("is_busy", r != null && r.guest != null);
                m.put("creator", creator(u));
                list.add(m);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        out.put("has_more", hosts.size() > from + size);
        return out;
    }

    /** Enters a live host's room as its guest (the first minute is paid on entering), or one's own as its host. */
    synchronized Map<String, ?> enterRoom(Call c) {
        long me = state.userId(c.token);
        long hostId = id(c, "room_id");
        if (hostId != me && !state.hasUser(hostId) || !state.publicUser(hostId).live()) {
            throw new ApiException(NOT_LIVE, "The host is not live now");
        }
        return enter(me, live.computeIfAbsent(hostId, h -> new Room(h, false)));
    }

    /** Enters a night club host's club as its guest, or one's own club as its host. */
    synchronized Map<String, ?> enterClub(Call c) {
        long me = state.userId(c.token);
        long hostId = id(c, "host_id");
        if (hostId != me && !state.hasUser(hostId) || (state.publicUser(hostId).identity() & 32) == 0) {
            throw new ApiException(NOT_CLUB_HOST, "Not a night club host");
        }
        if (hostId != me && !state.publicUser(hostId).online()) {
            throw new ApiException(NOT_LIVE, "The host is not online now");
        }
        return enter(me, clubs.computeIfAbsent(hostId, h -> new Room(h, true)));
    }

    private Map<String, Object> enter(long me, Room r) {
        if (r.host != me) {
            Room other = guestRoom(me);
            if (other != null && other != r) {
                throw new ApiException(IN_ROOM, "You are in another room");
            }
            if (r.guest != null && r.guest != me) {
                throw new ApiException(ROOM_TAKEN, "The host is with someone else");
            }
            if (r.guest == null) {
                state.spend(me, r.price);
                r.guest = me;
                r.guestSince = System.currentTimeMillis();
                r.lookers.add(me);
                record(r, me, r.price, FROM_TIME);
                event(r, EVENT_JOIN, me, null, 0);
            }
        }
        return room(me, r);
    }

    /** The guest's next minute. */
    synchronized Map<String, ?> charge(Call c) {
        long me = state.userId(c.token);
        Room r = guestOf(me, c);
        state.spend(me, r.price);
        record(r, me, r.price, FROM_TIME);
        return room(me, r);
    }

    /** The room as its host or guest sees it now. */
    synchronized Map<String, ?> roomInfo(Call c) {
        long me = state.userId(c.token);
        Room r = mine(me, c);
        return room(me, r);
    }

    /** The guest leaves; the host leaving ends the live (or closes the club) and sends the guest away. */
    synchronized Map<String, ?> leave(Call c) {
        long me = state.userId(c.token);
        Room r = mine(me, c);
        if (r.host == me) {
            (r.club ? clubs : live).remove(me);
            if (!r.club) {
                state.setLive(me, false);
            }
        } else {
            event(r, EVENT_OUT, me, null, 0);
            r.guest = null;
        }
        return Map.of();
    }

    /** The coins the room's host got, newest first; a guest sees what it paid. Clubs add the top three gifts. */
    synchronized Map<String, ?> coinRecord(Call c) {
        long me = state.userId(c.token);
        Room r = mine(me, c);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = r.records.size() - 1; i >= 0; i--) {
            Map<String, Object> m = r.records.get(i);
            if (r.host == me || m.get("from_id").equals(me)) {
                list.add(m);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        List<Map<String, Object>> gifts = new ArrayList<>();
        r.gifts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(3)
                .forEach(e -> gifts.add(Map.of("name", e.getKey(), "count", e.getValue())));
        out.put("gifts", gifts);
        return out;
    }

    /** A club's events after the given one (after: the last id seen). */
    synchronized Map<String, ?> clubEvents(Call c) {
        long me = state.userId(c.token);
        Room r = mine(me, c);
        long after = c.str("after") == null ? 0 : id(c, "after");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : r.events) {
            if ((long) e.get("id") > after) {
                list.add(e);
            }
        }
        Map<String, Object> out = room(me, r);
        out.put("list", list);
        return out;
    }

    /** A gift to a club's host from its guest, as the gift screen sends it (a test's own call here). */
    synchronized void clubGift(long from, long hostId, String gift, int count, int coins) {
        Room r = clubs.get(hostId);
        if (r == null || r.guest == null || r.guest != from) {
            throw new IllegalStateException("Not the club's guest: " + from);
        }
        state.spend(from, coins);
        r.gifts.merge(gift, count, Integer::sum);
        record(r, from, coins, FROM_GIFT);
        event(r, EVENT_GIFT, from, gift, count);
    }

    synchronized List<Map<String, Object>> records(long hostId, boolean club) {
        Room r = (club ? clubs : live).get(hostId);
        return r == null ? List.of() : List.copyOf(r.records);
    }

    private Room guestRoom(long me) {
        for (Room r : live.values()) {
            if (r.guest != null && r.guest == me) {
                return r;
            }
        }
        for (Room r : clubs.values()) {
            if (r.guest != null && r.guest == me) {
                return r;
            }
        }
        return null;
    }

    private Room mine(long me, Call c) {
        Room r = find(c);
        if (r == null || r.host != me && (r.guest == null || r.guest != me)) {
            throw new ApiException(NOT_IN_ROOM, "You are not in this room");
        }
        return r;
    }

    private Room guestOf(long me, Call c) {
        Room r = mine(me, c);
        if (r.host == me) {
            throw new ApiException(NOT_IN_ROOM, "The host pays nothing");
        }
        return r;
    }

    private Room find(Call c) {
        return c.str("host_id") != null ? clubs.get(id(c, "host_id")) : live.get(id(c, "room_id"));
    }

    private void record(Room r, long from, int coins, int type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("from_id", from);
        m.put("user", state.profile(from));
        m.put("x_coin", coins);
        m.put("from_type", type);
        m.put("create_at", System.currentTimeMillis() / 1000);
        r.records.add(m);
    }

    private void event(Room r, int type, long user, String gift, int count) {
        if (!r.club) {
            return;
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", (long) r.events.size() + 1);
        e.put("type", type);
        e.put("user", state.profile(user));
        e.put("gift", gift);
        e.put("count", count);
        r.events.add(e);
    }

    private Map<String, Object> room(long me, Room r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("room_id", r.host);
        m.put("channel_id", (r.club ? "club_" : "live_") + r.host);
        m.put("rtc_token", Long.toHexString(r.host * 31 + me));
        m.put("price", r.price);
        m.put("anchor", state.profile(r.host));
        m.put("guest", r.guest == null ? null : state.profile(r.guest));
        m.put("guest_since", r.guest == null ? 0 : r.guestSince);
        m.put("lookers", Map.of("number", r.lookers.size()));
        m.put("is_anchor", r.host == me);
        m.put("diamonds", state.diamonds(me));
        m.put("coins", r.records.stream().mapToInt(x -> (int) x.get("x_coin")).sum());
        return m;
    }

    private Map<String, Object> creator(State.PublicUser u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId());
        m.put("nickname", u.nickname());
        m.put("avatar", u.avatar());
        m.put("thumbnail_avatar", u.avatar());
        m.put("sex", u.sex());
        if (u.birthday() != null && !u.birthday().isEmpty()) {
            m.put("age", u.age());
        }
        m.put("flag", baseUrl + "/flags/" + u.nation() + ".png");
        return m;
    }

    private static long id(Call c, String name) {
        String s = c.str(name);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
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
}
