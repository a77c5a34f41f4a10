// In-memory stand-in for the app's server: the chat's gift catalogue and gifts sent in a private chat.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {
    private record Gift(long id, int type, String name, int price) {}

    private static final List<Gift> GIFTS = List.of(
            new Gift(1, 0, "Rose", 10), new Gift(2, 0, "Heart", 20), new Gift(3, 0, "Kiss", 50),
            new Gift(4, 0, "Teddy", 99), new Gift(5, 0, "Cake", 120), new Gift(6, 0, "Ring", 199),
            new Gift(7, 0, "Crown", 299), new Gift(8, 0, "Car", 520), new Gift(9, 0, "Yacht", 999));

    private final State state;
    private final String baseUrl;

    ChatApi(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    Map<String, ?> giftList(Call c) {
        state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : GIFTS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("type", g.type);
            m.put("name", g.name);
            m.put("gift_price", g.price);
            m.put("gift_url", baseUrl + "/gift/" + g.id + ".png");
            m.put("effect_url", baseUrl + "/gift/" + g.id + ".svga");
            list.add(m);
        }
        return Map.of("list", list);
    }

    /** A gift in a private chat: the sender pays its price in diamonds (6024 too few); answers the balance left. */
    Map<String, ?> sendGift(Call c) {
        long uid = state.userId(c.token);
        String giftId = c.str("gift_id");
        Gift gift = GIFTS.stream().filter(g -> String.valueOf(g.id).equals(giftId)).findFirst()
                .orElseThrow(() -> new ApiException(Call.BAD_PARAM, "No such gift"));
        String to = c.str("to_user_id");
        if (to == null || Long.parseLong(to) == uid || !state.hasUser(Long.parseLong(to))) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: to_user_id");
        }
        state.spend(uid, gift.price);
        return Map.of("diamonds", state.diamonds(uid));
    }
}
