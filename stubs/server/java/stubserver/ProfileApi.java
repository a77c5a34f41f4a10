// In-memory stand-in for the app's server: a user's profile page (gifts received, live room, chat-tag voice, friend
// requests, log uploads), file uploads for the photo wall, and the magic face templates and history.
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ProfileApi {
    static final int NOT_LIVE = 3001;
    static final int NOT_MCN = 3002;
    static final int FILE_TOO_LARGE = 1016;
    static final int MAX_FILE_BYTES = 50 * 1024 * 1024;
    static final int PAGE_SIZE = 10;

    record Gift(long giftId, String name, String icon) {}

    record MagicFace(long id, String faceImage, String headImage) {}

    private final State state;
    private final Relations relations;
    private final String baseUrl;
    /** Per user: gift id to how many of it the user was given, in the order first given. */
    private final Map<Long, Map<Gift, Integer>> gifts = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> tagVoices = new ConcurrentHashMap<>();
    private final Map<Long, List<MagicFace>> magicFaces = new ConcurrentHashMap<>();
    /** Per MCN user: the users whose logs they asked for. */
    private final Map<Long, List<Long>> logRequests = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, java.io.ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> templates = new ArrayList<>();
    private long nextId;

    ProfileApi(State state, Relations relations, String baseUrl) {
        this.state = state;
        this.relations = relations;
        this.baseUrl = baseUrl;
        String[] names = {"Cat", "Dog", "Rabbit", "Panda", "Fox", "Tiger", "Lion", "Bear", "Owl", "Koala", "Frog",
                "Monkey", "Unicorn", "Robot", "Alien", "Pirate", "Clown", "Vampire", "Zombie", "Angel", "Devil",
                "King", "Queen"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", i + 1);
            t.put("name", names[i]);
            t.put("image", baseUrl + "/magic/template_" + (i + 1) + ".png");
            templates.add(t);
        }
    }

    /** One page of the templates (page from 1), with the settings of the face maker. */
    Map<String, ?> magicFaceTemplates(Call c) {
        state.userId(c.token);
        Integer asked = c.intOrNull("page");
        int page = asked == null || asked < 1 ? 1 : asked;
        int from = Math.min((page - 1) * PAGE_SIZE, templates.size());
        int to = Math.min(from + PAGE_SIZE, templates.size());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", new ArrayList<>(templates.subList(from, to)));
        out.put("config", Map.of("max_faces", 1, "image_size", 512));
        out.put("page", page);
        out.put("has_more", to < templates.size() ? 1 : 0);
        return out;
    }

    /** The caller's magic faces, newest first, PAGE_SIZE at a time below the cursor start_id (0 = from the newest). */
    Map<String, ?> magicFaceHistory(Call c) {
        long me = state.userId(c.token);
        String start = c.str("start_id");
        long startId = start == null ? 0 : Long.parseLong(start);
        List<MagicFace> all = magicFaces.getOrDefault(me, List.of());
        List<Map<String, Object>> list = new ArrayList<>();
        long last = startId;
        boolean more = false;
        synchronized (all) {
            for (int i = all.size() - 1; i >= 0; i--) {
                MagicFace f = all.get(i);
                if (startId > 0 && f.id() >= startId) {
                    continue;
                }
                if (list.size() == PAGE_SIZE) {
                    more = true;
                    break;
                }
                list.add(Map.of("face_image", f.faceImage(), "head_image", f.headImage()));
                last = f.id();
            }
        }
        return Map.of("list", list, "has_more", more ? 1 : 0, "start_id", last);
    }

    /** The gifts a user was given, one row per gift with its count. */
    Map<String, ?> receiveGifts(Call c) {
        state.userId(c.token);
        long id = userId(c);
        List<Map<String, Object>> list = new ArrayList<>();
        gifts.getOrDefault(id, Map.of()).forEach((g, n) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("gift_id", g.giftId());
            m.put("name", g.name());
            m.put("icon", g.icon());
            m.put("count", n);
            list.add(m);
        });
        return Map.of("list", list);
    }

    /** The room of a user who is live now: the stream, the price per minute and the room id (the host's id). */
    Map<String, ?> liveRoom(Call c) {
        state.userId(c.token);
        long id = userId(c);
        if (!state.publicUser(id).live()) {
            throw new ApiException(NOT_LIVE, "The user is not live");
        }
        return Map.of("room_id", id, "price", LiveApi.LIVE_PRICE, "video_stream_url", baseUrl + "/live/" + id + ".flv");
    }

    /** The voice a user recorded for a chat tag; none answers an empty object. */
    Map<String, ?> tagVoice(Call c) {
        state.userId(c.token);
        return tagVoices.getOrDefault(userId(c), Map.of());
    }

    /** A friend request: the two become friends (the other side accepts requests at once). */
    Map<String, ?> addFriend(Call c) {
        long me = state.userId(c.token);
        long id = userId(c);
        if (id == me) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: slave_id");
        }
        if ((relations.relation(id, me) & Relations.BLOCKED) != 0) {
            throw new ApiException(3003, "The user does not accept your request");
        }
        relations.befriend(me, id);
        return Map.of("relation", relations.relation(me, id));
    }

    /** Only MCN hosts may ask for another user's logs. */
    Map<String, ?> uploadUserLog(Call c) {
        long me = state.userId(c.token);
        if ((state.publicUser(me).identity() & 1) == 0) {
            throw new ApiException(NOT_MCN, "Only MCN hosts can do this");
        }
        logRequests.computeIfAbsent(me, k -> new ArrayList<>()).add(userId(c));
        return Map.of();
    }

    /**
     * A file sent in parts: each call adds one base64 part to the upload upload_id (a new one when absent); the
     * last (done=1) stores it and answers its url.
     */
    Map<String, ?> uploadFile(Call c) {
        long me = state.userId(c.token);
        String name = c.str("name");
        if (name == null || !name.matches("[\\w.-]+")) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: name");
        }
        byte[] part;
        try {
            String data = c.str("data");
            part = data == null ? new byte[0] : Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: data");
        }
        String id = c.str("upload_id");
        if (id == null) {
            synchronized (this) {
                id = me + "_" + (++nextId);
            }
            uploads.put(id, new java.io.ByteArrayOutputStream());
        }
        java.io.ByteArrayOutputStream out = uploads.get(id);
        if (out == null || !id.startsWith(me + "_")) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: upload_id");
        }
        synchronized (out) {
            if (out.size() + part.length > MAX_FILE_BYTES) {
                uploads.remove(id);
                throw new ApiException(FILE_TOO_LARGE, "The file is too large");
            }
            out.writeBytes(part);
        }
        if (!"1".equals(c.str("done"))) {
            return Map.of("upload_id", id);
        }
        uploads.remove(id);
        if (out.size() == 0) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: data");
        }
        String path = "/upload/" + id + "_" + name;
        files.put(path, out.toByteArray());
        return Map.of("upload_id", id, "url", baseUrl + path);
    }

    byte[] file(String path) {
        return files.get(path);
    }

    void giveGift(long userId, long giftId, String name, String icon, int count) {
        gifts.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                .merge(new Gift(giftId, name, icon), count, Integer::sum);
    }

    void setTagVoice(long userId, long tagId, String tagName, String sound, int duration) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", tagId);
        tag.put("name", tagName);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tag", tag);
        m.put("sound", sound);
        m.put("duration", duration);
        tagVoices.put(userId, m);
    }

    void addMagicFace(long userId, String faceImage, String headImage) {
        List<MagicFace> list = magicFaces.computeIfAbsent(userId, k -> new ArrayList<>());
        synchronized (list) {
            list.add(new MagicFace(list.size() + 1, faceImage, headImage));
        }
    }

    List<Long> logRequests(long userId) {
        return logRequests.getOrDefault(userId, List.of());
    }

    private long userId(Call c) {
        String s = c.str("slave_id");
        try {
            long id = Long.parseLong(s);
            if (!state.hasUser(id)) {
                throw new ApiException(ContactsApi.NOT_FOUND, "User not found");
            }
            return id;
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: slave_id");
        }
    }
}
