// In-memory stand-in for the app's server: the "me" area (profile visitors, FCM tokens, the latest app version, country flags).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class MineApi {
    private static final class Visit {
        final long visitorId;
        long time;
        boolean read;

        Visit(long visitorId) {
            this.visitorId = visitorId;
        }
    }

    private final State state;
    /** Per visited user: who opened their profile, by visitor id. */
    private final Map<Long, Map<Long, Visit>> visits = new HashMap<>();
    private final Map<Long, String> fcmTokens = new HashMap<>();
    private int latestCode = 1;
    private String latestName = "1.0";
    private String latestUrl = "";
    private String latestDesc = "";

    MineApi(State state) {
        this.state = state;
    }

    /** The viewer (token) opened the profile of slave_id; a profile viewed again moves up and is unread again. */
    synchronized Map<String, ?> recordVisit(Call c) {
        long viewer = state.userId(c.token);
        long visited = id(c, "slave_id");
        state.profile(visited);
        if (visited != viewer) {
            Visit v = visits.computeIfAbsent(visited, k -> new LinkedHashMap<>()).computeIfAbsent(viewer, Visit::new);
            v.time = System.currentTimeMillis() / 1000;
            v.read = false;
        }
        return Map.of();
    }

    /** The caller's visitors, the latest first. */
    synchronized Map<String, ?> visitors(Call c) {
        long userId = state.userId(c.token);
        List<Visit> mine = new ArrayList<>(visits.getOrDefault(userId, Map.of()).values());
        mine.sort(Comparator.comparingLong((Visit v) -> v.time).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Visit v : mine) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("user", state.profile(v.visitorId));
            item.put("access_time", v.time);
            item.put("is_read", v.read ? 1 : 0);
            list.add(item);
        }
        return Map.of("list", list);
    }

    synchronized Map<String, ?> unreadVisitors(Call c) {
        long userId = state.userId(c.token);
        return Map.of("count", visits.getOrDefault(userId, Map.of()).values().stream().filter(v -> !v.read).count());
    }

    /** Marks the visitors in slave_ids read, or all of them when it is missing, and answers whom it marked. */
    synchronized Map<String, ?> readVisitors(Call c) {
        long userId = state.userId(c.token);
        Set<Long> ids = null;
        JsonElement e = c.params.get("slave_ids");
        if (e != null && !e.isJsonNull()) {
            if (!e.isJsonArray()) {
                throw new ApiException(Call.BAD_PARAM, "Invalid parameter: slave_ids");
            }
            ids = new HashSet<>();
            for (JsonElement id : (JsonArray) e) {
                ids.add(id.getAsLong());
            }
        }
        List<Long> read = new ArrayList<>();
        for (Visit v : visits.getOrDefault(userId, Map.of()).values()) {
            if (!v.read && (ids == null || ids.contains(v.visitorId))) {
                v.read = true;
                read.add(v.visitorId);
            }
        }
        return Map.of("read_ids", read);
    }

    synchronized Map<String, ?> updateFcm(Call c) {
        long userId = state.userId(c.token);
        String token = c.str("fcm_token");
        if (token == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: fcm_token");
        }
        fcmTokens.put(userId, token);
        return Map.of();
    }

    /** Whether a version newer than the caller's version_code is out. */
    synchronized Map<String, ?> checkVersion(Call c) {
        Integer code = c.intOrNull("version_code");
        if (code == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: version_code");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("has_new", latestCode > code ? 1 : 0);
        out.put("version_code", latestCode);
        out.put("version_name", latestName);
        out.put("url", latestUrl);
        out.put("desc", latestDesc);
        return out;
    }

    synchronized void setLatestVersion(int code, String name, String url, String desc) {
        latestCode = code;
        latestName = name;
        latestUrl = url;
        latestDesc = desc;
    }

    synchronized String fcmToken(long userId) {
        return fcmTokens.get(userId);
    }

    /** A country's flag: a 24x16 PNG in the country's own colour. */
    static byte[] flag(int nation) {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((nation * 0.37f) % 1f, 0.7f, 0.9f));
        g.fillRect(0, 0, 24, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static long id(Call c, String name) {
        String s = c.str(name);
        if (s == null || !s.matches("\\d+")) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + name);
        }
        return Long.parseLong(s);
    }
}
