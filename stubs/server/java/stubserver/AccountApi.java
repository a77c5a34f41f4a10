// In-memory stand-in for the app's server: pictures uploaded and served back, the gender check of a photo, the
// sign-up information and changes to a user's profile.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps uploaded pictures in memory: each base64 image is decoded, checked for size and, by its
 * leading bytes, for one of four picture types, then stored under /upload/<user>_<n>.<type> with
 * its owner, so an avatar path is accepted only from the user who uploaded it. verifyGender stores
 * the photo and records the sex the user picked. submitInformation needs that record before it
 * accepts sex 2, then checks the birthday (strict day/month/year, at least 5840 days ago), nation
 * and avatar before writing them through the shared state. updateUserInfo checks each optional
 * field first and changes only those sent. Once the nation changes, forbidUpdateNation is set and
 * a later, different nation is refused with 1014. The refusals shown are ApiExceptions carrying a
 * code.
 */
final class AccountApi {
    static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;
    /** 16 years of 365 days, as the app counts them. */
    static final int MIN_AGE_DAYS = 5840;
    private static final DateTimeFormatter BIRTHDAY =
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final State state;
    private final String baseUrl;
    /** Uploaded pictures by their path, e.g. /upload/100001_1.jpg. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The owner of each uploaded path. */
    private final Map<String, Long> owners = new ConcurrentHashMap<>();
    /** The sex each user's photo was checked as. */
    private final Map<Long, Integer> verifiedSex = new ConcurrentHashMap<>();
    private int uploads;

    AccountApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    Map<String, ?> uploadImage(Call c) {
        String path = store(state.userId(c.token), c);
        return Map.of("path", path, "url", baseUrl + path);
    }

    Map<String, ?> verifyGender(Call c) {
        long userId = state.userId(c.token);
        int sex = sex(c);
        String path = store(userId, c);
        // A server can't see a face in a photo: the check answers the sex the user chose.
        verifiedSex.put(userId, sex);
        return Map.of("path", path, "url", baseUrl + path, "sex", sex);
    }

    Map<String, ?> submitInformation(Call c) {
        long userId = state.userId(c.token);
        int sex = sex(c);
        if (sex == 2 && !Integer.valueOf(2).equals(verifiedSex.get(userId))) {
            throw new ApiException(1007, "Please verify your gender first");
        }
        String birthday = birthday(c.str("birthday"));
        int nation = nation(c.intOrNull("nation"));
        String avatar = avatar(userId, c.str("avatar"));
        return state.changeUser(c.token, u -> {
            u.sex = sex;
            u.birthday = birthday;
            u.nation = nation;
            if (avatar != null) {
                u.avatar = avatar;
            }
        });
    }

    Map<String, ?> updateUserInfo(Call c) {
        long userId = state.userId(c.token);
        String nickname = c.str("nickname");
        if (nickname != null && nickname.length() > 20) {
            throw new ApiException(1011, "The nickname must be 1 to 20 characters");
        }
        String profile = c.str("profile");
        if (profile != null && profile.length() > 100) {
            throw new ApiException(1015, "The signature must be at most 100 characters");
        }
        int[] interests = interests(c.params.get("user_interests"));
        Integer sex = c.intOrNull("sex");
        String birthday = c.str("birthday") == null ? null : birthday(c.str("birthday"));
        Integer nation = c.intOrNull("nation") == null ? null : nation(c.intOrNull("nation"));
        String avatar = avatar(userId, c.str("avatar"));
        List<Map<String, Object>> background = background(c.params.get("background"));
        Map<String, Object> user = state.changeUser(c.token, u -> {
            if (background != null) {
                u.background = background;
            }
            if (sex != null) {
                u.sex = sex;
            }
            if (nation != null && nation != u.nation && u.forbidUpdateNation == 1) {
                throw new ApiException(1014, "The country can be changed only once");
            }
            if (nickname != null) {
                u.nickname = nickname;
            }
            if (profile != null) {
                u.profile = profile;
            }
            if (interests != null) {
                u.interests = interests;
            }
            if (birthday != null) {
                u.birthday = birthday;
            }
            if (nation != null && nation != u.nation) {
                u.nation = nation;
                u.forbidUpdateNation = 1;
            }
            if (avatar != null) {
                u.avatar = avatar;
            }
        });
        return user;
    }

    /** The photo wall: at most 8 pictures (type 0) or videos (type 1) at http urls, each with a thumbnail. */
    private static List<Map<String, Object>> background(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray() || e.getAsJsonArray().size() > 8) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: background");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            JsonObject o = item.isJsonObject() ? item.getAsJsonObject() : null;
            String file = o == null || !o.has("file") ? "" : o.get("file").getAsString();
            int type = o == null || !o.has("type") ? -1 : o.get("type").getAsInt();
            if ((type != 0 && type != 1) || !file.startsWith("http")) {
                throw new ApiException(Call.BAD_PARAM, "Invalid parameter: background");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", type);
            m.put("file", file);
            m.put("thumbnail", o.has("thumbnail") && !o.get("thumbnail").isJsonNull() ? o.get("thumbnail").getAsString() : "");
            list.add(m);
        }
        return list;
    }

    /** The bytes of an uploaded picture, or null. */
    byte[] file(String path) {
        return files.get(path);
    }

    static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".webp") ? "image/webp" : "image/jpeg";
    }

    private String store(long userId, Call c) {
        String data = c.str("image");
        byte[] bytes;
        try {
            bytes = data == null ? new byte[0] : Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: image");
        }
        if (bytes.length == 0) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: image");
        }
        if (bytes.length > MAX_IMAGE_BYTES) {
            throw new ApiException(1016, "The picture is too large");
        }
        String type = pictureType(bytes);
        if (type == null) {
            throw new ApiException(1017, "Only pictures can be uploaded");
        }
        String path;
        synchronized (this) {
            path = "/upload/" + userId + "_" + (++uploads) + "." + type;
        }
        files.put(path, bytes);
        owners.put(path, userId);
        return path;
    }

    private static String pictureType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
            return "webp";
        }
        return null;
    }

    private static int sex(Call c) {
        Integer sex = c.intOrNull("sex");
        if (sex == null || (sex != 1 && sex != 2)) {
            throw new ApiException(1006, "Please choose your gender");
        }
        return sex;
    }

    private static String birthday(String text) {
        LocalDate date;
        try {
            date = text == null ? null : LocalDate.parse(text, BIRTHDAY);
        } catch (DateTimeParseException e) {
            date = null;
        }
        if (date == null) {
            throw new ApiException(1008, "Please choose your birthday");
        }
        if (ChronoUnit.DAYS.between(date, LocalDate.now()) < MIN_AGE_DAYS) {
            throw new ApiException(1009, "Only users over 16 years old can use this app");
        }
        return text;
    }

    private int nation(Integer nation) {
        if (nation == null || !state.isNation(nation)) {
            throw new ApiException(1010, "Please choose your country");
        }
        return nation;
    }

    /** The url of a picture the user uploaded, or null when none is given. */
    private String avatar(long userId, String path) {
        if (path == null) {
            return null;
        }
        if (!Long.valueOf(userId).equals(owners.get(path))) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: avatar");
        }
        return baseUrl + path;
    }

    private static int[] interests(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonArray()) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: user_interests");
        }
        JsonArray array = e.getAsJsonArray();
        if (array.size() > 3) {
            throw new ApiException(1012, "Choose up to 3 interests");
        }
        int[] ids = new int[array.size()];
        for (int i = 0; i < ids.length; i++) {
            JsonElement id = array.get(i);
            if (!id.isJsonPrimitive() || !id.getAsJsonPrimitive().isNumber()
                    || id.getAsInt() < 1 || id.getAsInt() > CommonApi.INTERESTS.size()) {
                throw new ApiException(Call.BAD_PARAM, "Invalid parameter: user_interests");
            }
            ids[i] = id.getAsInt();
        }
        return ids;
    }
}
