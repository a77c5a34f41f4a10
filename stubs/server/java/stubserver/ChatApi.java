// In-memory stand-in for the app's server: the private chat's costs (gift catalogue, gifts sent against diamonds,
// free messages, the charge info of a conversation).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {
    static final int NO_SUCH_GIFT = 6040;
    static final int NO_SUCH_USER = 6041;
    static final int FREE_MESSAGES_PER_DAY = 3;
    static final int MESSAGE_CHARGE = 5;
    static final int VOICE_CHARGE = 60;
    static final int VIDEO_CHARGE = 120;

    private record Gift(long id, int type, String name, int price) {}

    private static final List<Gift> GIFTS = List.of(
            new Gift(1, 0, "Rose", 10), new Gift(2, 0, "Heart", 20), new Gift(3, 0, "Kiss", 50),
            new Gift(4, 0, "Teddy", 99), new Gift(5, 0, "Cake", 120), new Gift(6, 0, "Ring", 199),
            new Gift(7, 0, "Crown", 299), new Gift(8, 0, "Car", 520), new Gift(9, 0, "Yacht", 999));

    private final State state;
    private final String baseUrl;
    private final Map<Long, Integer> freeLeft = new HashMap<>();
    private final Map<Long, LocalDate> freeDay = new HashMap<>();
    private final List<Map<String, Object>> sentGifts = new ArrayList<>();

    ChatApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    Map<String, ?> giftList(Call c) {
        state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : GIFTS) {
            list.add(gift(g));
        }
        return Map.of("list", list);
    }

    /** Sends a gift to user_id: its price in diamonds leaves the sender, too few is 6024 and sends nothing. */
    Map<String, ?> sendGift(Call c) {
        long userId = state.userId(c.token);
        long to = peer(c);
        Integer giftId = c.intOrNull("gift_id");
        Gift gift = GIFTS.stream().filter(g -> giftId != null && g.id == giftId).findFirst()
                .orElseThrow(() -> new ApiException(NO_SUCH_GIFT, "No such gift"));
        synchronized (this) {
            state.spend(userId, gift.price);
            Map<String, Object> sent = new LinkedHashMap<>(gift(gift));
            sent.put("from", userId);
            sent.put("to", to);
            sentGifts.add(sent);
        }
        return chargeInfo(userId);
    }

    Map<String, ?> getChargeInfo(Call c) {
        long userId = state.userId(c.token);
        peer(c);
        return chargeInfo(userId);
    }

    /**
     * Pays for one text message to user_id: free for VIP, else one of the day's free messages, else the
     * message charge in diamonds (6024 when too few, and the message is not to be sent).
     */
    Map<String, ?> chargeMessage(Call c) {
        long userId = state.userId(c.token);
        peer(c);
        synchronized (this) {
            if (!state.isVip(userId)) {
                int free = freeLeft(userId);
                if (free > 0) {
                    freeLeft.put(userId, free - 1);
                } else {
                    state.spend(userId, MESSAGE_CHARGE);
                }
            }
        }
        return chargeInfo(userId);
    }

    /** The gifts user userId received, oldest first (for tests). */
    synchronized List<Map<String, Object>> giftsTo(long userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : sentGifts) {
            if ((long) g.get("to") == userId) {
                out.add(g);
            }
        }
        return out;
    }

    private long peer(Call c) {
        String s = c.str("user_id");
        Long to = null;
        try {
            to = s == null ? null : Long.valueOf(s);
        } catch (NumberFormatException e) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: user_id");
        }
        if (to == null || !state.hasUser(to)) {
            throw new ApiException(NO_SUCH_USER, "No such user");
        }
        return to;
    }

    private synchronized int freeLeft(long userId) {
        LocalDate today = LocalDate.now();
        if (!today.equals(freeDay.get(userId))) {
            freeDay.put(userId, today);
            freeLeft.put(userId, FREE_MESSAGES_PER_DAY);
        }
        return freeLeft.get(userId);
    }

    private Map<String, Object> chargeInfo(long userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean vip = state.isVip(userId);
        m.put("is_vip", vip ? 1 : 0);
        m.put("diamond", state.diamonds(userId));
        m.put("normal_message_charge_num", MESSAGE_CHARGE);
        m.put("free_message_count", vip ? 0 : freeLeft(userId));
        m.put("voice_charge_num", VOICE_CHARGE);
        m.put("video_charge_num", VIDEO_CHARGE);
        return m;
    }

    private Map<String, Object> gift(Gift g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("type", g.type);
        m.put("name", g.name);
        m.put("gift_price", g.price);
        m.put("gift_url", baseUrl + "/gift/" + g.id + ".png");
        m.put("effect_url", baseUrl + "/gift/" + g.id + ".svga");
        return m;
    }
}
