// In-memory stand-in for the app's server: one-to-one calls (what a call costs, the video a call plays, the
// charge of each minute against the payer's diamonds) and video dates (the matched call's friend requests).
package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class CallApi {
    static final int NOT_A_CALL = 6040;

    /** A user's price a minute, paid by the other side of a call: video and voice. */
    private record Price(int video, int voice) {}

    private record CallVideo(String url, int delaySeconds) {}

    /** What a message to a user costs the sender, and the free messages the sender has left with that user. */
    private record MessagePrice(int charge, int free) {}

    private final State state;
    private final Relations relations;
    private final Map<Long, Price> prices = new HashMap<>();
    private final Map<Long, CallVideo> videos = new HashMap<>();
    private final Map<Long, MessagePrice> messagePrices = new HashMap<>();
    /** Minutes already charged, as "channel payer minute". */
    private final Set<String> charged = new HashSet<>();
    /** Friend requests of video dates: requester to the users asked. */
    private final Map<Long, Set<Long>> dateRequests = new HashMap<>();

    /** The free gifts (emoji effects) sent during calls, dates and live shows: gift list type 7. */
    static final int FREE_GIFTS = 7;
    private final java.util.List<Map<String, Object>> freeGifts = new java.util.ArrayList<>();

    CallApi(State state, Relations relations) {
        this.state = state;
        this.relations = relations;
        String[] names = {"heart", "kiss", "rose", "laugh", "fire"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("id", 700 + i);
            g.put("type", 0);
            g.put("name", names[i]);
            g.put("gift_price", 0);
            g.put("gift_url", "asset://emoji/" + names[i] + ".png");
            g.put("effect_url", "asset://emoji/" + names[i] + ".svga");
            freeGifts.add(g);
        }
    }

    /** The gifts of a kind; only the free gifts of calls (7) are kept here. */
    synchronized Map<String, ?> giftList(Call c) {
        state.userId(c.token);
        Integer type = c.intOrNull("type");
        if (type == null || type != FREE_GIFTS) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: type");
        }
        return Map.of("list", freeGifts);
    }

    /** A user's video call price a minute. */
    synchronized int videoPrice(long userId) {
        return prices.getOrDefault(userId, new Price(0, 0)).video();
    }

    /** What talking with to_user_id costs the caller: the other's prices, and the caller's VIP and diamonds. */
    synchronized Map<String, ?> chargeInfo(Call c) {
        long me = state.userId(c.token);
        long to = other(c, me);
        Price p = prices.getOrDefault(to, new Price(0, 0));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("is_vip", state.isVip(me) ? 1 : 0);
        out.put("diamond", state.diamonds(me));
        MessagePrice m = messagePrices.getOrDefault(to, new MessagePrice(0, 0));
        out.put("normal_message_charge_num", m.charge());
        out.put("free_message_count", m.free());
        out.put("voice_charge_num", p.voice());
        out.put("video_charge_num", p.video());
        return out;
    }

    /** The video a video call to to_user_id plays, if that user has one. */
    synchronized Map<String, ?> callInfo(Call c) {
        long me = state.userId(c.token);
        CallVideo v = videos.get(other(c, me));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("video_url", v == null ? "" : v.url());
        out.put("delay_seconds", v == null ? 0 : v.delaySeconds());
        return out;
    }

    /**
     * One minute (1, 2, ...) of the call in channel_id with to_user_id, at that user's price; each minute is
     * charged once. Too few diamonds is 6024. Answers the diamonds left.
     */
    synchronized Map<String, ?> charge(Call c) {
        long me = state.userId(c.token);
        long to = other(c, me);
        String channel = c.str("channel_id");
        Integer minute = c.intOrNull("minute");
        if (channel == null || !channel.startsWith("call_") || minute == null || minute < 1) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: " + (minute == null || minute < 1 ? "minute" : "channel_id"));
        }
        Price p = prices.getOrDefault(to, new Price(0, 0));
        int price = "1".equals(c.str("is_video")) ? p.video() : p.voice();
        String key = channel + " " + me + " " + minute;
        if (price > 0 && !charged.contains(key)) {
            state.spend(me, price);
            charged.add(key);
        }
        return Map.of("diamond", state.diamonds(me));
    }

    /** A video date's friend request; when the other asked too, both become friends. */
    synchronized Map<String, ?> addFriend(Call c) {
        long me = state.userId(c.token);
        long to = other(c, me);
        if (dateRequests.getOrDefault(to, Set.of()).remove(me)) {
            relations.befriend(me, to);
            return Map.of("is_friend", 1);
        }
        dateRequests.computeIfAbsent(me, k -> new HashSet<>()).add(to);
        return Map.of("is_friend", 0);
    }

    /** Accepts the other's friend request of a video date. */
    synchronized Map<String, ?> agreeFriend(Call c) {
        long me = state.userId(c.token);
        long to = other(c, me);
        if (!dateRequests.getOrDefault(to, Set.of()).remove(me)) {
            throw new ApiException(NOT_A_CALL, "No friend request");
        }
        relations.befriend(me, to);
        return Map.of("is_friend", 1);
    }

    synchronized void setPrice(long userId, int video, int voice) {
        prices.put(userId, new Price(video, voice));
    }

    synchronized void setMessagePrice(long userId, int charge, int free) {
        messagePrices.put(userId, new MessagePrice(charge, free));
    }

    synchronized void setCallVideo(long userId, String url, int delaySeconds) {
        videos.put(userId, new CallVideo(url, delaySeconds));
    }

    private long other(Call c, long me) {
        String s = c.str("to_user_id");
        long to;
        try {
            to = Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: to_user_id");
        }
        if (to == me || !state.hasUser(to)) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: to_user_id");
        }
        return to;
    }
}
