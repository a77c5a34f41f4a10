// In-memory stand-in for the app's server: all server state (countries, codes, users, tokens).
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps every account, sent code and login token in plain maps guarded by this object's lock, so
 * all of it is lost when the process ends.
 */
final class State {
    record Country(int id, String name, String code, String icon, String pattern) {}

    private record SentCode(String code, long sentAt, boolean used) {}

    static final class User {
        long userId;
        String nickId, ryId, ryToken;
        String nickname = "", avatar = "", birthday = "", profile = "";
        int sex, nation, level, diamonds, logins;
        boolean vip;
        int vipDays;
        /** The day the VIP ends; null without one. */
        LocalDate vipEnd;
        int identity;
        long createdAt = System.currentTimeMillis();
        double lat = Double.NaN, lng = Double.NaN;
        boolean online, live;
        int[] interests = {};
        int forbidUpdateNation;
        List<Map<String, Object>> background = List.of();
    }

    /** What other users see of a user in lists. */
    record PublicUser(long userId, String ryId, String nickname, String avatar, int sex, String birthday, int nation,
                      boolean vip, boolean online, boolean live, int identity, long createdAt, double lat, double lng,
                      String profile, List<Map<String, Object>> background) {
        /** Whole years since a birthday that is filled in. */
        int age() {
            return Period.between(LocalDate.parse(birthday, BIRTHDAY), LocalDate.now()).getYears();
        }
    }

    static final DateTimeFormatter BIRTHDAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static final long RESEND_MS = 60_000;
    static final long CODE_TTL_MS = 10 * 60_000;

    final List<Country> countries = List.of(
            new Country(1, "India", "+91", null, "^[6-9]\\d{9}$"),
            new Country(2, "China", "+86", null, "^1\\d{10}$"),
            new Country(3, "United States", "+1", null, "^\\d{10}$"),
            new Country(4, "Thailand", "+66", null, "^0?[689]\\d{8}$"),
            new Country(5, "Indonesia", "+62", null, "^8\\d{8,11}$"),
            new Country(6, "Philippines", "+63", null, "^9\\d{9}$"));

    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<Long, User> usersById = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 100001;

    Country countryByCode(String digits) {
        return countries.stream().filter(c -> c.code().equals("+" + digits)).findFirst().orElse(null);
    }

    boolean isNation(int id) {
        return countries.stream().anyMatch(c -> c.id() == id);
    }

    synchronized String sendCode(String countryCode, String mobile) {
        String key = countryCode + " " + mobile;
        long now = System.currentTimeMillis();
        SentCode old = codes.get(key);
        if (old != null && now - old.sentAt() < RESEND_MS) {
            throw new ApiException(1004, "Please wait before requesting another code");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key, new SentCode(code, now, false));
        return code;
    }

    synchronized String lastCode(String countryCode, String mobile) {
        SentCode s = codes.get(countryCode + " " + mobile);
        return s == null ? null : s.code();
    }

    /** Logs the number in (checking and using up the code unless it is null) and answers the user's fields. */
    synchronized Map<String, Object> login(String countryCode, String mobile, String code, int nation) {
        String key = countryCode + " " + mobile;
        // A null code, which quickLogin passes, signs the number in here with no check at all.
        if (code != null) {
            SentCode s = codes.get(key);
            if (s == null || s.used() || System.currentTimeMillis() - s.sentAt() > CODE_TTL_MS
                    || !s.code().equals(code)) {
                throw new ApiException(1002, "Wrong verification code");
            }
            codes.put(key, new SentCode(s.code(), s.sentAt(), true));
        }
        User u = usersByPhone.get(key);
        if (u == null) {
            u = new User();
            u.userId = nextUserId++;
            u.nickId = String.valueOf(u.userId);
            u.ryId = "ry" + u.userId;
            u.ryToken = u.ryId + "@" + newToken(); // the IM service reads the user from its token
            u.nation = nation;
            usersByPhone.put(key, u);
            usersById.put(u.userId, u);
        }
        u.logins++;
        String token = newToken();
        usersByToken.put(token, u);
        return view(u, token);
    }

    synchronized Map<String, Object> userInfo(String token) {
        return view(byToken(token), token);
    }

    synchronized boolean hasUser(long userId) {
        return usersById.containsKey(userId);
    }

    /** What other users see of a user; its global id is the phone number it signed up with. */
    synchronized Map<String, Object> profile(long userId) {
        User u = user(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId);
        m.put("nick_id", u.nickId);
        m.put("ry_id", u.ryId);
        m.put("global_id", usersByPhone.entrySet().stream().filter(e -> e.getValue() == u)
                .map(e -> "+" + e.getKey().replace(" ", "")).findFirst().orElse(""));
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("sex", u.sex);
        m.put("nation", u.nation);
        m.put("level", u.level);
        m.put("is_vip", u.vip ? 1 : 0);
        m.put("birthday_time", birthdayTime(u.birthday));
        m.put("birthday", u.birthday);
        m.put("background", u.background);
        m.put("profile", u.profile);
        m.put("interests", String.join("/", java.util.Arrays.stream(u.interests).filter(i -> i >= 1
                && i <= CommonApi.INTERESTS.size()).mapToObj(i -> CommonApi.INTERESTS.get(i - 1)).toList()));
        m.put("is_live", u.live ? 1 : 0);
        return m;
    }

    synchronized Long userIdByRyId(String ryId) {
        return usersById.values().stream().filter(u -> u.ryId.equals(ryId)).map(u -> u.userId).findFirst()
                .orElse(null);
    }

    /** The user with this phone number (with or without its country code) or this ID. */
    synchronized Long findUser(String word) {
        String digits = word.replaceAll("[\\s+-]", "");
        for (Map.Entry<String, User> e : usersByPhone.entrySet()) {
            String[] key = e.getKey().split(" ");
            if (digits.equals(key[1]) || digits.equals(key[0] + key[1])) {
                return e.getValue().userId;
            }
        }
        return usersById.values().stream().filter(u -> u.nickId.equals(word)).map(u -> u.userId).findFirst()
                .orElse(null);
    }

    private static long birthdayTime(String birthday) {
        try {
            return LocalDate.parse(birthday, BIRTHDAY).atStartOfDay(ZoneOffset.UTC)
                    .toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /** Makes a change to the token's user under the state's lock and answers the user's fields. */
    synchronized Map<String, Object> changeUser(String token, Consumer<User> change) {
        User u = byToken(token);
        change.accept(u);
        return view(u, token);
    }

    synchronized void logout(String token) {
        byToken(token);
        usersByToken.remove(token);
    }

    /**
     * Sets diamonds and VIP outright, with a fixed 30 days of VIP, rather than adding to what the
     * user has as credit does.
     */
    synchronized void setPaid(long userId, int diamonds, boolean vip) {
        User u = usersById.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("No user " + userId);
        }
        u.diamonds = diamonds;
        u.vip = vip;
        u.vipDays = vip ? 30 : 0;
        u.vipEnd = vip ? LocalDate.now().plusDays(30) : null;
    }

    synchronized long userId(String token) {
        return byToken(token).userId;
    }

    synchronized int nation(long userId) {
        return user(userId).nation;
    }

    synchronized int diamonds(long userId) {
        return user(userId).diamonds;
    }

    synchronized boolean isVip(long userId) {
        return user(userId).vip;
    }

    /** Adds what a paid order bought: its diamonds, and the days of VIP of a subscription. */
    synchronized void credit(long userId, int diamonds, int vipDays) {
        User u = user(userId);
        u.diamonds += diamonds;
        u.vip |= vipDays > 0;
        u.vipDays += vipDays;
        if (vipDays > 0) {
            LocalDate from = u.vipEnd == null || u.vipEnd.isBefore(LocalDate.now()) ? LocalDate.now() : u.vipEnd;
            u.vipEnd = from.plusDays(vipDays);
        }
    }

    /** Whether the user's VIP has come to its end date. */
    synchronized boolean vipEnded(long userId) {
        LocalDate end = user(userId).vipEnd;
        return end != null && !end.isAfter(LocalDate.now());
    }

    synchronized void setVipEnd(long userId, LocalDate end) {
        user(userId).vipEnd = end;
    }

    synchronized int vipDays(long userId) {
        return user(userId).vipDays;
    }

    /** Ids of users who sign in elsewhere, apart from those who log in here. */
    private long nextOtherId = 900001;

    /** Adds a user who signs in elsewhere (no phone here): the people the lists show. */
    synchronized long addUser(String nickname, int sex, String birthday, int nation, double lat, double lng,
                              boolean online, int identity, long createdAt) {
        User u = new User();
        u.userId = nextOtherId++;
        u.nickId = String.valueOf(u.userId);
        u.ryId = "ry" + u.userId;
        u.nickname = nickname;
        u.sex = sex;
        u.birthday = birthday;
        u.nation = nation;
        u.lat = lat;
        u.lng = lng;
        u.online = online;
        u.identity = identity;
        u.createdAt = createdAt;
        usersById.put(u.userId, u);
        return u.userId;
    }

    synchronized List<PublicUser> publicUsers() {
        return usersById.values().stream().map(u -> new PublicUser(u.userId, u.ryId, u.nickname, u.avatar, u.sex,
                u.birthday, u.nation, u.vip, u.online, u.live, u.identity, u.createdAt, u.lat, u.lng, u.profile, u.background))
                .toList();
    }

    synchronized PublicUser publicUser(long userId) {
        User u = user(userId);
        return new PublicUser(u.userId, u.ryId, u.nickname, u.avatar, u.sex, u.birthday, u.nation, u.vip, u.online,
                u.live, u.identity, u.createdAt, u.lat, u.lng, u.profile, u.background);
    }

    /** Roles given by the company (bits as the app reads them: 1 MCN, 32 night club host). */
    synchronized void setIdentity(long userId, int identity) {
        user(userId).identity = identity;
    }

    synchronized void setLive(long userId, boolean live) {
        User u = user(userId);
        u.live = live;
        u.online |= live;
    }

    /** Takes diamonds for something bought with them; too few is error 6024 and takes none. */
    synchronized void spend(long userId, int diamonds) {
        User u = user(userId);
        if (u.diamonds < diamonds) {
            throw new ApiException(MatchApi.NOT_ENOUGH_DIAMONDS, "Not enough diamonds");
        }
        u.diamonds -= diamonds;
    }

    synchronized int sex(long userId) {
        return user(userId).sex;
    }

    synchronized void setSex(long userId, int sex) {
        user(userId).sex = sex;
    }

    private User user(long userId) {
        User u = usersById.get(userId);
        if (u == null) {
            throw new ApiException(404, "No user " + userId);
        }
        return u;
    }

    private User byToken(String token) {
        User u = token == null ? null : usersByToken.get(token);
        if (u == null) {
            throw new ApiException(401, "Please log in again");
        }
        return u;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, Object> view(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.userId);
        m.put("nick_id", u.nickId);
        m.put("ry_id", u.ryId);
        m.put("ry_token", u.ryToken);
        m.put("token", token);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("sex", u.sex);
        m.put("nation", u.nation);
        m.put("first_login", u.logins <= 1 ? 1 : 0);
        m.put("birthday", u.birthday);
        m.put("profile", u.profile);
        m.put("level", u.level);
        m.put("is_vip", u.vip ? 1 : 0);
        m.put("diamonds", u.diamonds);
        m.put("identity", u.identity);
        m.put("user_interests", u.interests);
        m.put("forbid_update_nation", u.forbidUpdateNation);
        m.put("background", u.background);
        m.put("complete_percent", completePercent(u));
        m.put("push_topics", List.of("all", "nation_" + u.nation));
        return m;
    }

    /** How much of the profile the user filled: nickname, avatar, birthday, signature, interests and photos. */
    private static int completePercent(User u) {
        int filled = (u.nickname.isEmpty() ? 0 : 1) + (u.avatar.isEmpty() ? 0 : 1) + (u.birthday.isEmpty() ? 0 : 1)
                + (u.profile.isEmpty() ? 0 : 1) + (u.interests.length == 0 ? 0 : 1) + (u.background.isEmpty() ? 0 : 1);
        return filled * 100 / 6;
    }
}
