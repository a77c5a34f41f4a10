// In-memory stand-in for the app's server: the gift panel of live rooms, night clubs, video dates and calls (three
// gifts paid with diamonds, received by the host or the other side of the call) and the first recharge offer, which
// holds until the user's first paid diamond order.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RoomGiftApi {
    /** gift_type of a night club's gift: it goes to the club's host as a coin record and an event. */
    static final int CLUB = 4;

    private record Gift(long id, String name, int price) {}

    private static final List<Gift> GIFTS = List.of(new Gift(101, "Kiss", 20), new Gift(102, "Crown", 99),
            new Gift(103, "Castle", 520));

    private final State state;
    private final PayApi pay;
    private final LiveApi live;
    private final ProfileApi profile;
    private final String baseUrl;

    RoomGiftApi(State state, PayApi pay, LiveApi live, ProfileApi profile, String baseUrl) {
        this.state = state;
        this.pay = pay;
        this.live = live;
        this.profile = profile;
        this.baseUrl = baseUrl;
    }

    Map<String, ?> liveGifts(Call c) {
        state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : GIFTS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("type", 0);
            m.put("name", g.name);
            m.put("gift_price", g.price);
            m.put("gift_url", icon(g));
            m.put("effect_url", "");
            list.add(m);
        }
        return Map.of("list", list);
    }

    /** Pays a gift (6024 when too few diamonds) to the user it is for; a club's gift goes to its host. */
    Map<String, ?> sendLiveGift(Call c) {
        long uid = state.userId(c.token);
        String giftId = c.str("gift_id");
        Gift gift = GIFTS.stream().filter(g -> String.valueOf(g.id).equals(giftId)).findFirst()
                .orElseThrow(() -> new ApiException(Call.BAD_PARAM, "No such gift"));
        String to = c.str("to_user_id");
        long toUser = to == null ? 0 : Long.parseLong(to);
        if (toUser == 0 || toUser == uid) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: to_user_id");
        }
        Integer type = c.intOrNull("gift_type");
        if (type != null && type == CLUB) {
            try {
                live.clubGift(uid, toUser, gift.name, 1, gift.price);
            } catch (IllegalStateException e) {
                throw new ApiException(LiveApi.NOT_IN_ROOM, "You are not in the club");
            }
        } else {
            state.spend(uid, gift.price);
            profile.giveGift(toUser, gift.id, gift.name, icon(gift), 1);
        }
        return Map.of("diamonds", state.diamonds(uid));
    }

    /** is_first_pay 1 until the user has paid a diamond order. */
    Map<String, ?> firstPay(Call c) {
        long uid = state.userId(c.token);
        boolean paid = pay.paidDiamondOrders().stream().anyMatch(o -> o.userId == uid);
        return Map.of("is_first_pay", paid ? 0 : 1);
    }

    private String icon(Gift g) {
        return baseUrl + "/gift/" + g.id + ".png";
    }
}
