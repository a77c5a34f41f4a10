// In-memory stand-in for the app's server: the pay centre (products, pay channels, orders, diamonds and VIP).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PayApi {
    static final int PAY_TYPE_GOOGLE = 1;
    static final int PAY_TYPE_H5 = 2;
    static final int TYPE_DIAMONDS = 1;
    static final int TYPE_VIP = 2;
    static final int TYPE_CLUB = 3;

    static final int NO_PRODUCT = 6001;
    static final int NO_CHANNEL = 6002;
    static final int WRONG_AMOUNT = 6003;
    static final int NO_ORDER = 6004;
    static final int ORDER_CLOSED = 6005;
    static final int ORDER_PAID = 6006;
    static final int NOT_VERIFIED = 6010;

    record Product(int id, int type, int isRenew, String googleProductId, String googleSubProductId, String name,
                   double originPrice, double realPrice, int diamond) {}

    record Channel(int payType, int payChannel, String name, Set<Integer> nations) {}

    static final class Order {
        final String orderId;
        final long userId;
        final Product product;
        final int payType, payChannel, from;
        String status = "created";
        long paidAt;
        Integer failCode;
        String failMsg;

        Order(String orderId, long userId, Product product, int payType, int payChannel, int from) {
            this.orderId = orderId;
            this.userId = userId;
            this.product = product;
            this.payType = payType;
            this.payChannel = payChannel;
            this.from = from;
        }
    }

    final List<Product> products = List.of(
            new Product(101, TYPE_DIAMONDS, 0, "diamonds_60", null, "60 Diamonds", 2, 1, 60),
            new Product(102, TYPE_DIAMONDS, 0, "diamonds_300", null, "300 Diamonds", 6, 5, 300),
            new Product(103, TYPE_DIAMONDS, 0, "diamonds_650", null, "650 Diamonds", 12, 10, 650),
            new Product(104, TYPE_DIAMONDS, 0, "diamonds_1400", null, "1400 Diamonds", 25, 20, 1400),
            new Product(105, TYPE_DIAMONDS, 0, "diamonds_3600", null, "3600 Diamonds", 60, 50, 3600),
            new Product(106, TYPE_DIAMONDS, 0, "diamonds_7500", null, "7500 Diamonds", 120, 100, 7500),
            new Product(8001, TYPE_VIP, 1, "vip_week", "vip_week_sub", "VIP 1 week", 8, 5, 0),
            new Product(8002, TYPE_VIP, 1, "vip_month", "vip_month_sub", "VIP 1 month", 20, 15, 0),
            new Product(8010, TYPE_CLUB, 0, "diamonds_club_120", null, "120 Diamonds", 3, 2, 120));

    final List<Channel> channels = List.of(
            new Channel(PAY_TYPE_GOOGLE, 1, "Google Play", Set.of()),
            new Channel(PAY_TYPE_H5, 11, "UPI", Set.of(1)),
            new Channel(PAY_TYPE_H5, 12, "Paytm", Set.of(1)),
            new Channel(PAY_TYPE_H5, 21, "TrueMoney", Set.of(4)),
            new Channel(PAY_TYPE_H5, 31, "OVO", Set.of(5)),
            new Channel(PAY_TYPE_H5, 41, "GCash", Set.of(6)));

    private final State state;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextOrder = 1;

    PayApi(State state) {
        this.state = state;
    }

    Map<String, ?> vipInfo(Call c) {
        long userId = state.userId(c.token);
        return Map.of("id", userId, "is_vip", state.isVip(userId) ? 1 : 0, "diamonds", state.diamonds(userId),
                "remain_days", state.vipDays(userId), "vip_type", state.vipEnded(userId) ? 1 : 0,
                "expire_state", state.vipEnded(userId) ? 1 : 0);
    }

    Map<String, ?> diamondProducts(Call c) {
        long userId = state.userId(c.token);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product p : products) {
            if (p.type() == TYPE_DIAMONDS) {
                list.add(view(p));
            }
        }
        return Map.of("list", list, "diamonds", state.diamonds(userId));
    }

    Map<String, ?> productById(Call c) {
        return Map.of("info", view(product(c)));
    }

    /** The channels a user of the nation can pay the product with; a subscription renews through Google only. */
    Map<String, ?> payChannels(Call c) {
        state.userId(c.token);
        Product p = product(c);
        Integer nation = c.intOrNull("nation");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Channel ch : offered(p, nation == null ? 0 : nation)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pay_type", ch.payType());
            m.put("pay_channel", ch.payChannel());
            m.put("name", ch.name());
            m.put("icon", "");
            list.add(m);
        }
        return Map.of("channel_list", list);
    }

    synchronized Map<String, ?> createOrder(Call c) {
        long userId = state.userId(c.token);
        Product p = product(c);
        Integer payType = c.intOrNull("pay_type");
        Integer payChannel = c.intOrNull("pay_channel");
        Channel channel = offered(p, state.nation(userId)).stream()
                .filter(ch -> payType != null && payChannel != null && ch.payType() == payType && ch.payChannel() == payChannel)
                .findFirst().orElseThrow(() -> new ApiException(NO_CHANNEL, "This pay channel is not available"));
        Integer amount = c.intOrNull("amount");
        if (amount != null && amount != (int) p.realPrice()) {
            throw new ApiException(WRONG_AMOUNT, "The price has changed, please try again");
        }
        Integer from = c.intOrNull("from");
        Order o = new Order(String.format("P%08d", nextOrder++), userId, p, channel.payType(), channel.payChannel(),
                from == null ? 0 : from);
        orders.put(o.orderId, o);
        return Map.of("order_id", o.orderId);
    }

    /** A Google Play purchase is checked with Google before its order is paid; Google cannot be reached from here. */
    synchronized Map<String, ?> verifyGooglePurchase(Call c) {
        Order o = order(c);
        if (c.str("purchase_token") == null) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: purchase_token");
        }
        if (o.status.equals("paid")) {
            return Map.of("status", o.status);
        }
        if (!o.status.equals("created")) {
            throw new ApiException(ORDER_CLOSED, "This order is closed");
        }
        throw new ApiException(NOT_VERIFIED, "The purchase could not be verified");
    }

    synchronized Map<String, ?> payCancel(Call c) {
        return close(order(c), "cancelled", null, null);
    }

    synchronized Map<String, ?> payFail(Call c) {
        return close(order(c), "failed", c.intOrNull("code"), c.str("msg"));
    }

    /** Pays an order as a verified purchase would: the product's diamonds, or VIP, go to the buyer. */
    synchronized void pay(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || !o.status.equals("created")) {
            throw new IllegalStateException("No open order " + orderId);
        }
        o.status = "paid";
        o.paidAt = System.currentTimeMillis();
        state.credit(o.userId, o.product.diamond(), o.product.type() != TYPE_VIP ? 0 : o.product.name().endsWith("week") ? 7 : 30);
    }

    /** Paid diamond orders, the latest first. */
    synchronized List<Order> paidDiamondOrders() {
        return orders.values().stream().filter(o -> o.status.equals("paid") && o.product.type() == TYPE_DIAMONDS)
                .sorted((a, b) -> Long.compare(b.paidAt, a.paidAt)).toList();
    }

    synchronized List<String> orderIds(long userId) {
        return orders.values().stream().filter(o -> o.userId == userId).map(o -> o.orderId).toList();
    }

    synchronized String orderStatus(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.status;
    }

    private Map<String, ?> close(Order o, String status, Integer code, String msg) {
        if (o.status.equals("paid")) {
            throw new ApiException(ORDER_PAID, "This order is already paid");
        }
        if (o.status.equals("created")) {
            o.status = status;
            o.failCode = code;
            o.failMsg = msg;
        }
        return Map.of("status", o.status);
    }

    private List<Channel> offered(Product p, int nation) {
        return channels.stream()
                .filter(ch -> ch.nations().isEmpty() || ch.nations().contains(nation))
                .filter(ch -> p.isRenew() == 0 || ch.payType() == PAY_TYPE_GOOGLE)
                .toList();
    }

    private Product product(Call c) {
        Integer id = c.intOrNull("product_id");
        return products.stream().filter(p -> id != null && p.id() == id).findFirst()
                .orElseThrow(() -> new ApiException(NO_PRODUCT, "This product is not on sale"));
    }

    private Order order(Call c) {
        long userId = state.userId(c.token);
        String id = c.str("order_id");
        Order o = id == null ? null : orders.get(id);
        if (o == null || o.userId != userId) {
            throw new ApiException(NO_ORDER, "No such order");
        }
        return o;
    }

    static Map<String, Object> view(Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id());
        m.put("type", p.type());
        m.put("is_renew", p.isRenew());
        m.put("google_product_id", p.googleProductId());
        m.put("google_sub_product_id", p.googleSubProductId());
        m.put("name", p.name());
        m.put("origin_price", p.originPrice());
        m.put("real_price", p.realPrice());
        m.put("diamond", p.diamond());
        m.put("display_country_price", price(p.realPrice()));
        m.put("display_country_origin_price", price(p.originPrice()));
        return m;
    }

    private static String price(double usd) {
        return String.format(java.util.Locale.US, "US$%.2f", usd);
    }
}
