// In-memory stand-in for the app's server: voice rooms (the list, creating, entering, leaving and closing), their
// seats (open or closed, mic on or off, who sits), applications and invitations for a seat, the rooms' time window,
// room gifts paid with diamonds and the coins they count, the adventure game, the rooms' heart wheels and banners.
// The room's IM chat room is not this process: what the server would tell it, a test delivers through the IM stand-in.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class RoomApi {
    static final int LIST_BUSY = 3012;
    static final int IN_OTHER_ROOM = 3014;
    static final int NOT_IN_ROOM = 3015;
    static final int ROOM_CLOSED = 3016;
    static final int NOT_HOST = 3018;
    static final int SEAT_TAKEN = 3019;
    static final int APPLIED = 3020;
    static final int NO_INVITATION = 3021;
    static final int SEAT_CLOSED = 3022;
    static final int GAME_RUNNING = 3023;
    static final int SEATS = 8;
    static final int PAGE = 10;
    static final int USERS_PAGE = 20;
    private static final List<String> QUESTIONS = List.of("What is your happiest memory?",
            "Who was your first love?", "What is the most embarrassing thing you have done?",
            "What is a secret you have never told anyone?", "Sing a song for the room",
            "Tell the room a joke");

    private static final class Seat {
        final int seatId;
        int micStatus = 1, openStatus = 1;
        long userId;

        Seat(int seatId) {
            this.seatId = seatId;
        }
    }

    private static final class Room {
        long id, ownerId;
        String name, announcement = "";
        int category, needApply, itemType;
        boolean closed;
        final List<Seat> seats = new ArrayList<>();
        final List<Long> members = new ArrayList<>();
        final Map<Long, Integer> applications = new LinkedHashMap<>();
        final Map<Long, Integer> invitations = new HashMap<>();
        final Map<Long, Long> coins = new HashMap<>();
        long hot, support, diamond;
        Map<String, Object> game;
        Map<String, Object> wheel;
    }

    private final State state;
    private final String baseUrl;
    private final TreeMap<Long, Room> rooms = new TreeMap<>();
    private final Map<Long, Long> roomOf = new HashMap<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Random random = new Random();
    private long nextId = 1001;
    private long nextGameId = 1;
    private long timeStart = 0, timeEnd = Long.MAX_VALUE;
    private int timeType;
    private int busyAnswers;

    RoomApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
        gifts.add(gift(1, "Rose", 10, 0));
        gifts.add(gift(2, "Heart", 50, 0));
        gifts.add(gift(3, "Rocket", 500, 1));
    }

    private static Map<String, Object> gift(long id, String name, int price, int effect) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("name", name);
        g.put("icon", "");
        g.put("price", price);
        g.put("is_effect", effect);
        g.put("effect_url", effect == 1 ? "effect_" + id + ".svga" : "");
        return g;
    }

    // ---- rooms

    synchronized Map<String, ?> rooms(Call c) {
        state.userId(c.token);
        if (busyAnswers > 0) {
            busyAnswers--;
            throw new ApiException(LIST_BUSY, "Busy, try again");
        }
        Integer page = c.intOrNull("page");
        int p = page == null || page < 1 ? 1 : page;
        List<Room> open = new ArrayList<>();
        for (Room r : rooms.descendingMap().values()) {
            if (!r.closed) {
                open.add(r);
            }
        }
        int from = Math.min((p - 1) * PAGE, open.size());
        int to = Math.min(from + PAGE, open.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Room r : open.subList(from, to)) {
            list.add(view(r));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("last_id", to > from ? open.get(to - 1).id : 0);
        out.put("has_next", to < open.size() ? 1 : 0);
        out.put("voice_rooms", list);
        return out;
    }

    synchronized Map<String, ?> create(Call c) {
        long uid = state.userId(c.token);
        String name = c.str("name");
        if (name == null || name.length() > 20) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: name");
        }
        if (roomOf.containsKey(uid)) {
            throw new ApiException(IN_OTHER_ROOM, "You are in another room");
        }
        Integer category = c.intOrNull("category");
        Integer apply = c.intOrNull("need_apply_microphone");
        Room r = open(uid, name, category == null ? 0 : category, apply == null ? 0 : apply);
        return data(r);
    }

    Room open(long ownerId, String name, int category, int needApply) {
        Room r = new Room();
        r.id = nextId++;
        r.ownerId = ownerId;
        r.name = name;
        r.category = category;
        r.needApply = needApply;
        for (int i = 0; i < SEATS; i++) {
            r.seats.add(new Seat(i));
        }
        r.seats.get(0).userId = ownerId;
        r.members.add(ownerId);
        roomOf.put(ownerId, r.id);
        rooms.put(r.id, r);
        return r;
    }

    synchronized Map<String, ?> enter(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        Long current = roomOf.get(uid);
        if (current != null && current != r.id) {
            throw new ApiException(IN_OTHER_ROOM, "You are in another room");
        }
        if (!r.members.contains(uid)) {
            r.members.add(uid);
        }
        roomOf.put(uid, r.id);
        return data(r);
    }

    synchronized Map<String, ?> current(Call c) {
        long uid = state.userId(c.token);
        Long id = roomOf.get(uid);
        if (id == null) {
            throw new ApiException(NOT_IN_ROOM, "You are not in a room");
        }
        return data(rooms.get(id));
    }

    synchronized Map<String, ?> info(Call c) {
        state.userId(c.token);
        return data(room(c));
    }

    synchronized Map<String, ?> detail(Call c) {
        state.userId(c.token);
        Room r = room(c);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("hot", r.hot);
        out.put("support", r.support);
        out.put("diamond", r.diamond);
        out.put("online_num", r.members.size());
        return out;
    }

    synchronized Map<String, ?> leave(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        if (!r.members.contains(uid)) {
            throw new ApiException(NOT_IN_ROOM, "You are not in the room");
        }
        out(r, uid);
        return Map.of();
    }

    synchronized Map<String, ?> close(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        r.closed = true;
        for (Long member : new ArrayList<>(r.members)) {
            out(r, member);
        }
        return Map.of();
    }

    private void out(Room r, long uid) {
        r.members.remove(uid);
        r.applications.remove(uid);
        r.invitations.remove(uid);
        roomOf.remove(uid);
        for (Seat s : r.seats) {
            if (s.userId == uid) {
                s.userId = 0;
            }
        }
    }

    // ---- seats

    synchronized Map<String, ?> openSeat(Call c) {
        return hostSeat(c, s -> s.openStatus = 1);
    }

    synchronized Map<String, ?> closeSeat(Call c) {
        return hostSeat(c, s -> {
            s.openStatus = 0;
            s.userId = 0;
        });
    }

    private Map<String, ?> hostSeat(Call c, java.util.function.Consumer<Seat> change) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        change.accept(seat(r, c.intOrNull("seat_id")));
        return Map.of();
    }

    synchronized Map<String, ?> openMic(Call c) {
        return mic(c, 1);
    }

    synchronized Map<String, ?> closeMic(Call c) {
        return mic(c, 0);
    }

    /** The host switches any seat's mic, a seated user only their own. */
    private Map<String, ?> mic(Call c, int status) {
        long uid = state.userId(c.token);
        Room r = room(c);
        Seat s = seat(r, c.intOrNull("seat_id"));
        if (r.ownerId != uid && s.userId != uid) {
            throw new ApiException(NOT_HOST, "Only the host can do this");
        }
        s.micStatus = status;
        return Map.of();
    }

    /** Sits down on an open empty seat; in a room that needs the host's approval, asks for it instead. */
    synchronized Map<String, ?> autoSit(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        Seat s = freeSeat(r, c.intOrNull("seat_id"));
        if (r.needApply == 1 && r.ownerId != uid) {
            r.applications.put(uid, s.seatId);
            throw new ApiException(APPLIED, "Asked the host for the seat");
        }
        return sit(r, s, uid);
    }

    synchronized Map<String, ?> inviteSit(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        long invited = longParam(c, "invited_user_id");
        if (!r.members.contains(invited)) {
            throw new ApiException(NOT_IN_ROOM, "The user is not in the room");
        }
        r.invitations.put(invited, freeSeat(r, c.intOrNull("seat_id")).seatId);
        return Map.of();
    }

    /** Takes the seat the host invited to. */
    synchronized Map<String, ?> agreeSit(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        Integer seatId = r.invitations.remove(uid);
        if (seatId == null) {
            throw new ApiException(NO_INVITATION, "No invitation to a seat");
        }
        return sit(r, freeSeat(r, seatId), uid);
    }

    synchronized Map<String, ?> refuseSit(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        Integer seatId = r.invitations.remove(uid);
        if (seatId == null) {
            throw new ApiException(NO_INVITATION, "No invitation to a seat");
        }
        return Map.of("seat_id", seatId);
    }

    /** The host seats a user who asked for a seat (action 1). */
    synchronized Map<String, ?> applySet(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        long applicant = longParam(c, "set_user_id");
        Integer action = c.intOrNull("action");
        if (!r.applications.containsKey(applicant)) {
            throw new ApiException(NO_INVITATION, "The user did not ask for a seat");
        }
        r.applications.remove(applicant);
        if (action != null && action == 1) {
            sit(r, freeSeat(r, c.intOrNull("seat_id")), applicant);
        }
        return Map.of();
    }

    synchronized Map<String, ?> kickOutSeat(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        Seat s = seat(r, c.intOrNull("seat_id"));
        if (s.userId == 0 || s.userId != longParam(c, "sitting_user_id")) {
            throw new ApiException(Call.BAD_PARAM, "The user is not on the seat");
        }
        s.userId = 0;
        return Map.of();
    }

    synchronized Map<String, ?> leaveSeat(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        Seat s = seat(r, c.intOrNull("seat_id"));
        if (s.userId != uid) {
            throw new ApiException(Call.BAD_PARAM, "You are not on the seat");
        }
        s.userId = 0;
        return Map.of();
    }

    private Map<String, ?> sit(Room r, Seat s, long uid) {
        for (Seat other : r.seats) {
            if (other.userId == uid) {
                other.userId = 0;
            }
        }
        s.userId = uid;
        s.micStatus = 1;
        return Map.of("seat_id", s.seatId);
    }

    private Seat freeSeat(Room r, Integer seatId) {
        Seat s = seat(r, seatId);
        if (s.openStatus == 0) {
            throw new ApiException(SEAT_CLOSED, "The seat is closed");
        }
        if (s.userId != 0) {
            throw new ApiException(SEAT_TAKEN, "The seat is taken");
        }
        return s;
    }

    /**
     * The room's users, twenty a page: those asking the host for a seat first (with the approve flag when the
     * host asks), then the others; the first of each group carries its header.
     */
    synchronized Map<String, ?> users(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Long applicant : r.applications.keySet()) {
            Map<String, Object> u = user(applicant);
            u.put("is_approve", r.ownerId == uid ? 1 : 0);
            all.add(u);
        }
        int others = all.size();
        for (Long member : r.members) {
            if (!r.applications.containsKey(member)) {
                all.add(user(member));
            }
        }
        if (others > 0) {
            all.get(0).put("is_header", 1);
            all.get(0).put("header", "Asking for a seat");
        }
        if (others < all.size()) {
            all.get(others).put("is_header", 1);
            all.get(others).put("header", "In the room");
        }
        Integer page = c.intOrNull("page");
        int p = page == null || page < 1 ? 1 : page;
        int from = Math.min((p - 1) * USERS_PAGE, all.size());
        int to = Math.min(from + USERS_PAGE, all.size());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", new ArrayList<>(all.subList(from, to)));
        out.put("has_next", to < all.size() ? 1 : 0);
        return out;
    }

    // ---- gifts and coins

    synchronized Map<String, ?> roomGifts(Call c) {
        state.userId(c.token);
        return Map.of("gifts", gifts);
    }

    /** Pays count gifts with diamonds (6024 when too few) to a seated user; they count as the sender's coins. */
    synchronized Map<String, ?> sendGift(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        Map<String, Object> gift = null;
        long giftId = longParam(c, "gift_id");
        for (Map<String, Object> g : gifts) {
            if (((Number) g.get("id")).longValue() == giftId) {
                gift = g;
            }
        }
        if (gift == null) {
            throw new ApiException(Call.BAD_PARAM, "No such gift");
        }
        Integer count = c.intOrNull("count");
        int n = count == null || count < 1 ? 1 : count;
        long to = longParam(c, "to_user_id");
        if (to == uid || r.seats.stream().noneMatch(s -> s.userId == to)) {
            throw new ApiException(Call.BAD_PARAM, "The receiver is not on a seat");
        }
        int price = (Integer) gift.get("price") * n;
        state.spend(uid, price);
        r.coins.merge(uid, (long) price, Long::sum);
        r.diamond += price;
        r.hot += price;
        return Map.of("diamonds", state.diamonds(uid));
    }

    synchronized Map<String, ?> coinList(Call c) {
        state.userId(c.token);
        Room r = room(c);
        String fromParam = c.str("from");
        long from = fromParam == null ? 0 : Long.parseLong(fromParam);
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(r.coins.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (int) from; i < ranked.size() && list.size() < PAGE; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user", user(ranked.get(i).getKey()));
            row.put("coins", ranked.get(i).getValue());
            row.put("id", i + 1);
            list.add(row);
        }
        return Map.of("list", list);
    }

    // ---- games

    synchronized Map<String, ?> gameConfig(Call c) {
        state.userId(c.token);
        Map<String, Object> adventure = new LinkedHashMap<>();
        adventure.put("title", "Truth or dare");
        adventure.put("info", Map.of("content", "The players chosen answer a question or take a dare"));
        adventure.put("gift", Map.of("gift_id", 1, "gift_url", "", "gift_price", 10));
        adventure.put("rules", "Send the gift to each player chosen; each then answers the question drawn.");
        return Map.of("adventure", adventure);
    }

    /** Starts a round for the seat users chosen, paying the game gift once per player. */
    synchronized Map<String, ?> startGame(Call c) {
        long uid = state.userId(c.token);
        Room r = memberRoom(c, uid);
        if (r.game != null) {
            throw new ApiException(GAME_RUNNING, "A game is running");
        }
        String ids = c.str("seat_ids");
        if (ids == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: seat_ids");
        }
        List<Map<String, Object>> players = new ArrayList<>();
        for (String id : ids.split(",")) {
            Seat s = seat(r, Integer.valueOf(id.trim()));
            if (s.userId == 0) {
                throw new ApiException(Call.BAD_PARAM, "Seat " + s.seatId + " is empty");
            }
            players.add(Map.of("number", s.seatId, "user", user(s.userId), "status", 0));
        }
        state.spend(uid, 10 * players.size());
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("game_id", nextGameId++);
        game.put("question", Map.of("title", QUESTIONS.get(random.nextInt(QUESTIONS.size()))));
        game.put("players", players);
        game.put("end_time", System.currentTimeMillis() + 60_000);
        r.game = game;
        return Map.of("game", game);
    }

    synchronized Map<String, ?> game(Call c) {
        state.userId(c.token);
        Room r = room(c);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("game", r.game);
        return out;
    }

    synchronized Map<String, ?> stopGame(Call c) {
        long uid = state.userId(c.token);
        Room r = room(c);
        host(r, uid);
        r.game = null;
        return Map.of();
    }

    synchronized Map<String, ?> wheel(Call c) {
        state.userId(c.token);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("wheel_info", room(c).wheel);
        return out;
    }

    synchronized Map<String, ?> banners(Call c) {
        state.userId(c.token);
        return Map.of("list", new ArrayList<>(banners));
    }

    synchronized Map<String, ?> voiceTime(Call c) {
        state.userId(c.token);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("start_time", timeStart);
        out.put("end_time", timeEnd);
        out.put("type", timeType);
        out.put("svga_url", "");
        return out;
    }

    // ---- test accessors

    synchronized long openRoom(long ownerId, String name, int category, int needApply) {
        if (roomOf.containsKey(ownerId)) {
            throw new ApiException(IN_OTHER_ROOM, "The owner is in another room");
        }
        return open(ownerId, name, category, needApply).id;
    }

    synchronized void setVoiceTime(long start, long end, int type) {
        timeStart = start;
        timeEnd = end;
        timeType = type;
    }

    synchronized void addBanner(int type, String icon, String jumpAddress) {
        banners.add(Map.of("icon", icon, "type", type, "jump_address", jumpAddress, "gift_id", 0, "local_path", ""));
    }

    synchronized void setWheel(long roomId, List<Long> userIds, long winnerId) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (long id : userIds) {
            users.add(user(id));
        }
        Map<String, Object> wheel = new LinkedHashMap<>();
        wheel.put("wheel_id", roomId);
        wheel.put("users", users);
        wheel.put("winner", winnerId == 0 ? null : user(winnerId));
        rooms.get(roomId).wheel = wheel;
    }

    synchronized void failRoomList(int times) {
        busyAnswers = times;
    }

    synchronized long seatUser(long roomId, int seatId) {
        return rooms.get(roomId).seats.get(seatId).userId;
    }

    synchronized int seatMic(long roomId, int seatId) {
        return rooms.get(roomId).seats.get(seatId).micStatus;
    }

    synchronized List<Long> members(long roomId) {
        return new ArrayList<>(rooms.get(roomId).members);
    }

    synchronized boolean isClosed(long roomId) {
        return rooms.get(roomId).closed;
    }

    synchronized Long roomOf(long userId) {
        return roomOf.get(userId);
    }

    synchronized void enterAs(long userId, long roomId) {
        Room r = rooms.get(roomId);
        if (!r.members.contains(userId)) {
            r.members.add(userId);
        }
        roomOf.put(userId, roomId);
    }

    synchronized void sitAs(long userId, long roomId, int seatId) {
        Room r = rooms.get(roomId);
        sit(r, freeSeat(r, seatId), userId);
    }

    synchronized void askSeatAs(long userId, long roomId, int seatId) {
        rooms.get(roomId).applications.put(userId, seatId);
    }

    synchronized void closeAs(long roomId) {
        Room r = rooms.get(roomId);
        r.closed = true;
        for (Long member : new ArrayList<>(r.members)) {
            out(r, member);
        }
    }

    synchronized void inviteAs(long roomId, long userId, int seatId) {
        rooms.get(roomId).invitations.put(userId, seatId);
    }

    synchronized Integer invitation(long roomId, long userId) {
        return rooms.get(roomId).invitations.get(userId);
    }

    synchronized long coins(long roomId, long userId) {
        return rooms.get(roomId).coins.getOrDefault(userId, 0L);
    }

    // ---- helpers

    private Room room(Call c) {
        long id = longParam(c, "room_id");
        Room r = rooms.get(id);
        if (r == null || r.closed) {
            throw new ApiException(ROOM_CLOSED, "The room is closed");
        }
        return r;
    }

    private Room memberRoom(Call c, long uid) {
        Room r = room(c);
        if (!r.members.contains(uid)) {
            throw new ApiException(NOT_IN_ROOM, "You are not in the room");
        }
        return r;
    }

    private static void host(Room r, long uid) {
        if (r.ownerId != uid) {
            throw new ApiException(NOT_HOST, "Only the host can do this");
        }
    }

    private static Seat seat(Room r, Integer seatId) {
        if (seatId == null || seatId < 0 || seatId >= r.seats.size()) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: seat_id");
        }
        return r.seats.get(seatId);
    }

    private static long longParam(Call c, String name) {
        String s = c.str(name);
        try {
            return Long.parseLong(s == null ? "" : s);
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
    }

    private Map<String, Object> user(long userId) {
        State.PublicUser u = state.publicUser(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId());
        m.put("ry_id", u.ryId());
        m.put("nickname", u.nickname());
        m.put("avatar", u.avatar());
        m.put("sex", u.sex());
        m.put("birthday", u.birthday());
        m.put("vip", u.vip() ? 1 : 0);
        m.put("nick_id", String.valueOf(u.userId())); // a user's nick id is their user id
        if (u.birthday() != null && !u.birthday().isEmpty()) {
            m.put("age", u.age());
        }
        m.put("sign", u.profile());
        return m;
    }

    private Map<String, ?> data(Room r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", view(r));
        return out;
    }

    private Map<String, Object> view(Room r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("room_id", r.id);
        m.put("rongyun_id", "voiceroom_" + r.id);
        m.put("voice_token", "voice_" + r.id);
        m.put("owner", user(r.ownerId));
        m.put("room_name", r.name);
        m.put("announcement", r.announcement);
        m.put("category", r.category);
        m.put("tag_url", "");
        m.put("online_num", r.members.size());
        m.put("item_type", r.itemType);
        m.put("mic_open", r.needApply == 1 ? 0 : 1);
        m.put("locked", 0);
        m.put("game", r.game);
        m.put("wheel_info", r.wheel);
        // the room's web link, shown as a room message delay_time seconds after entering
        m.put("web_link", Map.of("link_url", baseUrl + "/h5/invite.html", "link_text", "Invite friends", "delay_time", 0));
        List<Map<String, Object>> seats = new ArrayList<>();
        for (Seat s : r.seats) {
            Map<String, Object> seat = new LinkedHashMap<>();
            seat.put("seat_id", s.seatId);
            seat.put("mic_status", s.micStatus);
            seat.put("open_status", s.openStatus);
            seat.put("status", s.userId != 0 ? 1 : 0);
            seat.put("user", s.userId != 0 ? user(s.userId) : Map.of("user_id", 0));
            seats.add(seat);
        }
        m.put("seats", seats);
        return m;
    }
}
