// Stand-in for the app's API server (test stub): the VIP shop paths (goods, coupons, orders, payment, subscription, rewards).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.User;

/**
 * Goods, coupons and orders on top of ServerState's shop records (shop.json). Coupon records carry
 * "owner", "couponType" (2 cash: "fee" off goods of "goodsIds" from "reachedPrice" up; 3 exchange:
 * "duration" "unit" of "groupName"), day offsets "startDays"/"expireDays" from the server start,
 * "used", and "orderId" while an unpaid order holds them. Order records carry "owner",
 * "orderStatus" (1 unpaid, 2 paid, 3 closed when its life ran out, 12 cancelled), prices as
 * strings, "deleted" and the pay way last asked for. No pay way is ever confirmed here: the server
 * has no pay platform to ask, so payVerify confirms only an order that is already paid, and
 * nothing in this class marks one paid (only test code may, through ServerState's records).
 * Using an exchange coupon is paid by the coupon: it makes a paid order of price 0 for its days.
 */
final class PayHandlers {

    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int CLOSED = 3;
    static final int CANCELLED = 12;

    private final ServerState st;
    private final JsonObject shop;
    private final JsonObject pay;
    /** Guarded by st: users who already got the new-user rewards. */
    private final Set<Long> rewarded = new HashSet<>();
    private long nextOrderId = 8000001;
    private long nextCouponId = 700001;

    PayHandlers(ServerState st) {
        this.st = st;
        try {
            File file = new File(st.dataDir, "shop.json");
            shop = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pay = shop.getAsJsonObject("pay");
    }

    void register(ApiServer server) {
        server.route("v4/mall/goodsCategory/list.do", this::categories);
        server.route("v4/mall/goods/list.do", this::goodsList);
        server.route("v4/coupon/list.do", this::couponList);
        server.route("v4/coupon/consume.do", this::useCoupon);
        server.route("v4/coupon/gift.do", this::giveCoupon);
        server.route("v4/reward/queryReward.do", this::queryReward);
        server.route("v4/mall/coupons/cash/select.do", this::cashCoupons);
        server.route("v4/mall/salespromotion/select.do", this::salesPromotions);
        server.route("v4/mall/order.do", this::placeOrder);
        server.route("v4/mall/order/list.do", this::orderList);
        server.route("v4/mall/order/detail.do", this::orderDetail);
        server.route("v4/mall/order/cancel.do", this::cancelOrder);
        server.route("v4/mall/order/delete.do", this::deleteOrder);
        server.route("v4/mall/order/subscription/info.do", this::subscriptionInfo);
        server.route("v4/mall/subscription/aliAgreement/unsign", this::cancelSubscription);
        server.route("v4/pay/currency.do", this::payCurrency);
        server.route("v4/pay/resource.do", r -> {
            caller(r);
            return Reply.ok(pay.getAsJsonObject("resource").deepCopy());
        });
        server.route("v4/pay/payOrder.do", this::payOrder);
        server.route("v4/pay/payVerify.do", this::payVerify);
    }

    private User caller(Request r) {
        return Handlers.tokenUser(st, r);
    }

    private static String need(Request r, String name) {
        if (!r.has(name)) {
            throw new Fail(-7, "missing parameter " + name);
        }
        return r.str(name);
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal dec(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
    }

    private static JsonObject page(int current, int count, int size) {
        return Handlers.obj("current", current, "count", count, "total", Math.max(1, (count + size - 1) / size));
    }

    // ---- goods -------------------------------------------------------------------------------

    /** The categories under "parentId" (0 = top level). */
    private Reply categories(Request r) {
        long parentId = r.num("parentId", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray("vipCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() == parentId) {
                list.add(Handlers.obj("categoryId", c.get("categoryId").getAsLong(), "name", c.get("name").getAsString(),
                        "imageUrl", ""));
            }
        }
        return Reply.ok(Handlers.obj("categorys", list));
    }

    private JsonObject goodsRecord(long goodsId) {
        for (JsonObject g : st.goods()) {
            if (g.get("goodsId").getAsLong() == goodsId) {
                return g;
            }
        }
        return null;
    }

    /** The app's Goods: the price to pay is "discountPrice"; every pay way of the shop is offered. */
    private JsonObject goods(JsonObject g) {
        return Handlers.obj("goodsId", g.get("goodsId").getAsLong(), "categoryId", g.get("categoryId").getAsLong(),
                "name", g.get("name").getAsString(), "goodsCode", g.get("goodsCode").getAsString(),
                "discountPrice", money(dec(g, "sellMoney")), "originalPrice", g.get("originalPrice").getAsString(),
                "payPlatform", String.join("|", platforms()), "rank", g.get("goodsId").getAsLong(),
                "desc", g.get("days").getAsInt() + " days", "virtual", g.get("virtual").getAsBoolean(),
                "sale", g.get("sale").getAsBoolean(), "count", 1, "properties", g.has("properties") ? g.get("properties") : new JsonArray());
    }

    private List<String> platforms() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : pay.getAsJsonArray("platforms")) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The goods on sale in "categoryId", page "page" of "pageSize". */
    private Reply goodsList(Request r) {
        caller(r);
        long categoryId = Long.parseLong(need(r, "categoryId"));
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) Math.max(1, r.num("pageSize", 30));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject g : st.goods()) {
            if (g.get("categoryId").getAsLong() == categoryId && g.get("sale").getAsBoolean()) {
                all.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(goods(all.get(i)));
        }
        return Reply.ok(Handlers.obj("goods", list, "page", page(page, all.size(), size)));
    }

    // ---- coupons -----------------------------------------------------------------------------

    private long day(JsonObject c, String name) {
        return st.startTime + c.get(name).getAsLong() * ServerState.DAY;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    /** 0 valid (unused, started, not expired), 1 used, -1 expired. */
    private int status(JsonObject c) {
        if (flag(c, "used")) {
            return 1;
        }
        return day(c, "expireDays") <= System.currentTimeMillis() ? -1 : 0;
    }

    private boolean usableNow(JsonObject c) {
        return status(c) == 0 && day(c, "startDays") <= System.currentTimeMillis() && !c.has("orderId");
    }

    private List<Long> goodsIds(JsonObject c) {
        List<Long> ids = new ArrayList<>();
        if (c.has("goodsIds")) {
            for (JsonElement e : c.getAsJsonArray("goodsIds")) {
                ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    /** The app's Coupon; a cash coupon's usable range groups its goods by category. */
    private JsonObject coupon(JsonObject c) {
        int type = c.get("couponType").getAsInt();
        JsonObject props = Handlers.obj("desc", c.get("title").getAsString(), "fee", dec(c, "fee").doubleValue(),
                "reachedPrice", dec(c, "reachedPrice").doubleValue(),
                "duration", c.has("duration") ? c.get("duration").getAsLong() : 0,
                "unit", c.has("unit") ? c.get("unit").getAsString() : "day");
        JsonArray ranges = new JsonArray();
        for (long goodsId : goodsIds(c)) {
            JsonObject g = goodsRecord(goodsId);
            long categoryId = g == null ? 0 : g.get("categoryId").getAsLong();
            JsonObject range = null;
            for (JsonElement e : ranges) {
                if (e.getAsJsonObject().get("categoryId").getAsLong() == categoryId) {
                    range = e.getAsJsonObject();
                }
            }
            if (range == null) {
                range = Handlers.obj("categoryId", categoryId, "goods", new JsonArray());
                ranges.add(range);
            }
            range.getAsJsonArray("goods").add(Handlers.obj("goodsId", goodsId));
        }
        props.add("usableRange", ranges);
        return Handlers.obj("id", c.get("id").getAsLong(), "title", c.get("title").getAsString(), "props", props,
                "giftable", c.has("giftable") ? c.get("giftable").getAsInt() : 0, "startTime", day(c, "startDays"),
                "expireTime", day(c, "expireDays"), "source", type, "sourceName", "",
                "couponValueType", c.has("couponValueType") ? c.get("couponValueType").getAsInt() : 0,
                "couponType", type);
    }

    private JsonObject couponList(List<JsonObject> records, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) {
            list.add(coupon(records.get(i)));
        }
        return Handlers.obj("total", records.size(), "page", page(page, records.size(), size), "coupons", list);
    }

    private List<JsonObject> couponsOf(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.coupons()) {
            if (c.get("owner").getAsLong() == u.userId) {
                out.add(c);
            }
        }
        return out;
    }

    /** The caller's coupons of "couponType" (0 = all) in "status" (0 valid, 1 used, -1 expired). */
    private Reply couponList(Request r) {
        User u = caller(r);
        int status = (int) r.num("status", 0);
        int type = (int) r.num("couponType", 0);
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) Math.max(1, r.num("pageSize", 20));
        List<JsonObject> out = new ArrayList<>();
        synchronized (st) {
            for (JsonObject c : couponsOf(u)) {
                if ((type == 0 || c.get("couponType").getAsInt() == type) && status(c) == status) {
                    out.add(c);
                }
            }
            return Reply.ok(couponList(out, page, size));
        }
    }

    private JsonObject ownCoupon(User u, long couponId) {
        for (JsonObject c : couponsOf(u)) {
            if (c.get("id").getAsLong() == couponId) {
                return c;
            }
        }
        throw new Fail(-1, "no such coupon");
    }

    /**
     * Uses the caller's exchange coupon "couponId": it is paid by the coupon, so it becomes a paid
     * order of price 0 and the coupon's days join the caller's VIP group.
     */
    private Reply useCoupon(Request r) {
        User u = caller(r);
        long couponId = Long.parseLong(need(r, "couponId"));
        synchronized (st) {
            JsonObject c = ownCoupon(u, couponId);
            if (c.get("couponType").getAsInt() != 3 || !c.has("groupName")) {
                throw new Fail(-1, "this coupon is used at checkout");
            }
            if (!usableNow(c)) {
                throw new Fail(-1, status(c) == 1 ? "this coupon was already used" : "this coupon is not valid now");
            }
            long days = c.get("duration").getAsLong();
            c.addProperty("used", true);
            long now = System.currentTimeMillis();
            JsonObject order = Handlers.obj("orderId", nextOrderId++, "owner", u.userId, "goodsName", c.get("title").getAsString(),
                    "goodsCode", c.get("groupName").getAsString(), "goodsId", 0, "categoryId", 0, "price", "0.00",
                    "salePrice", "0.00", "preferential", "0.00", "couponId", couponId, "orderStatus", PAID,
                    "payPlatform", "COUPON", "makeTime", now, "updateTime", now, "deleted", false, "days", days);
            order.addProperty("orderCode", "C" + order.get("orderId").getAsLong());
            st.addOrder(order);
            st.grantVip(u, c.get("groupName").getAsString(), now, now + days * ServerState.DAY);
        }
        ApiServer.log("user " + u.userId + " used exchange coupon " + couponId);
        return new Reply(1, "success", null);
    }

    /** Gives the caller's giftable valid coupon to the user named by "account" (type 0 user id, 4 email). */
    private Reply giveCoupon(Request r) {
        User u = caller(r);
        long couponId = Long.parseLong(need(r, "couponId"));
        String account = need(r, "account");
        int accountType = (int) r.num("accountType", 0);
        synchronized (st) {
            JsonObject c = ownCoupon(u, couponId);
            if (!c.has("giftable") || c.get("giftable").getAsInt() != 1) {
                throw new Fail(-1, "this coupon cannot be given");
            }
            if (!usableNow(c)) {
                throw new Fail(-1, "this coupon is not valid now");
            }
            User to = null;
            if (accountType == 0) {
                try {
                    to = st.userById(Long.parseLong(account.trim()));
                } catch (NumberFormatException e) {
                    to = null;
                }
            } else {
                to = st.findAccount(account.trim());
            }
            if (to == null || to.guest) {
                throw new Fail(-1, "no such user");
            }
            if (to.userId == u.userId) {
                throw new Fail(-1, "a coupon cannot be given to oneself");
            }
            c.addProperty("owner", to.userId);
            ApiServer.log("user " + u.userId + " gave coupon " + couponId + " to user " + to.userId);
        }
        return new Reply(1, "success", null);
    }

    /** The new-user rewards (shop.json "newUserRewards"), given once per user as new coupons. */
    private Reply queryReward(Request r) {
        User u = caller(r);
        List<JsonObject> given = new ArrayList<>();
        synchronized (st) {
            if (rewarded.add(u.userId)) {
                long elapsedDays = (System.currentTimeMillis() - st.startTime) / ServerState.DAY;
                for (JsonElement e : shop.getAsJsonArray("newUserRewards")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("id", nextCouponId++);
                    c.addProperty("owner", u.userId);
                    c.addProperty("giftable", 0);
                    c.addProperty("startDays", elapsedDays);
                    c.addProperty("expireDays", elapsedDays + c.get("expireDays").getAsLong());
                    c.addProperty("used", false);
                    st.addCoupon(c);
                    given.add(c);
                }
                ApiServer.log("user " + u.userId + " rewarded with " + given.size() + " coupons");
            }
            return Reply.ok(couponList(given, 1, Math.max(1, given.size())));
        }
    }

    /** The caller's valid cash coupons that fit at least one of "goods" (ParamGoods: goodsId, price, count). */
    private Reply cashCoupons(Request r) {
        User u = caller(r);
        JsonElement goods = r.get("goods");
        if (goods == null || !goods.isJsonArray()) {
            throw new Fail(-7, "missing parameter goods");
        }
        List<JsonObject> out = new ArrayList<>();
        synchronized (st) {
            for (JsonObject c : couponsOf(u)) {
                if (c.get("couponType").getAsInt() != 2 || !usableNow(c)) {
                    continue;
                }
                for (JsonElement e : goods.getAsJsonArray()) {
                    JsonObject g = e.getAsJsonObject();
                    if (fits(c, g.get("goodsId").getAsLong(), price(g))) {
                        out.add(c);
                        break;
                    }
                }
            }
            return Reply.ok(couponList(out, 1, Math.max(1, out.size())));
        }
    }

    /** The sent price of a ParamGoods, else the goods' own price. */
    private BigDecimal price(JsonObject paramGoods) {
        JsonElement p = paramGoods.get("price");
        if (p != null && !p.isJsonNull() && !p.getAsString().isEmpty()) {
            return new BigDecimal(p.getAsString());
        }
        JsonObject g = goodsRecord(paramGoods.get("goodsId").getAsLong());
        return g == null ? BigDecimal.ZERO : dec(g, "sellMoney");
    }

    private boolean fits(JsonObject cashCoupon, long goodsId, BigDecimal price) {
        return goodsIds(cashCoupon).contains(goodsId) && price.compareTo(dec(cashCoupon, "reachedPrice")) >= 0;
    }

    /** The shop runs no sales promotions for the VIP goods: an empty list for any goods. */
    private Reply salesPromotions(Request r) {
        caller(r);
        return Reply.ok(Handlers.obj("salesPromotions", new JsonArray()));
    }

    // ---- orders ------------------------------------------------------------------------------

    /**
     * Orders the first of "goods" (GoodsForReq: goodsId, count) at its firstPrice, with the
     * caller's cash coupon "couponId" taken off when it fits; the coupon is held by the order
     * until it is cancelled.
     */
    private Reply placeOrder(Request r) {
        User u = caller(r);
        JsonElement goods = r.get("goods");
        if (goods == null || !goods.isJsonArray() || goods.getAsJsonArray().size() == 0) {
            throw new Fail(-7, "missing parameter goods");
        }
        JsonObject item = goods.getAsJsonArray().get(0).getAsJsonObject();
        long goodsId = item.get("goodsId").getAsLong();
        int count = item.has("count") ? Math.max(1, item.get("count").getAsInt()) : 1;
        JsonObject g = goodsRecord(goodsId);
        if (g == null || !g.get("sale").getAsBoolean()) {
            throw new Fail(-1, "these goods are not on sale");
        }
        BigDecimal off = BigDecimal.ZERO;
        long couponId = r.num("couponId", 0);
        JsonObject order;
        synchronized (st) {
            BigDecimal price = firstPrice(g, u).multiply(BigDecimal.valueOf(count));
            JsonObject c = null;
            if (couponId > 0) {
                c = ownCoupon(u, couponId);
                if (c.get("couponType").getAsInt() != 2 || !usableNow(c) || !fits(c, goodsId, price)) {
                    throw new Fail(-1, "this coupon cannot be used for these goods");
                }
                off = dec(c, "fee").min(price);
            }
            long now = System.currentTimeMillis();
            long orderId = nextOrderId++;
            order = Handlers.obj("orderId", orderId, "orderCode", "V" + orderId, "owner", u.userId,
                    "goodsId", goodsId, "categoryId", g.get("categoryId").getAsLong(), "goodsName", g.get("name").getAsString(),
                    "goodsCode", g.get("goodsCode").getAsString(), "count", count, "price", money(price),
                    "salePrice", money(price.subtract(off)), "preferential", money(off), "couponId", c == null ? 0 : couponId,
                    "orderStatus", UNPAID, "payPlatform", "", "makeTime", now, "updateTime", now, "deleted", false,
                    "days", g.get("days").getAsLong() * count);
            if (c != null) {
                c.addProperty("orderId", orderId);
            }
            st.addOrder(order);
        }
        ApiServer.log("user " + u.userId + " ordered " + order.get("goodsName").getAsString() + ": order "
                + order.get("orderId").getAsLong() + " to pay " + order.get("salePrice").getAsString());
        return Reply.ok(Handlers.obj("orderId", order.get("orderId").getAsLong(), "orderCode", order.get("orderCode").getAsString(),
                "goodsName", order.get("goodsName").getAsString(), "goodsCode", order.get("goodsCode").getAsString(),
                "salePrice", order.get("salePrice").getAsString(), "preferential", order.get("preferential").getAsString(),
                "payPlatform", String.join("|", platforms()), "couponId", order.get("couponId").getAsLong(),
                "goodsId", goodsId, "categoryId", order.get("categoryId").getAsLong(), "goodsCount", count));
    }

    private long orderLife() {
        return pay.get("orderLifeMinutes").getAsLong() * 60_000L;
    }

    /** An unpaid order whose life ran out is closed and lets its coupon go. Call under st's lock. */
    private void expire(JsonObject o) {
        if (o.get("orderStatus").getAsInt() == UNPAID && o.get("makeTime").getAsLong() + orderLife() <= System.currentTimeMillis()) {
            setStatus(o, CLOSED);
        }
    }

    private void setStatus(JsonObject o, int status) {
        o.addProperty("orderStatus", status);
        o.addProperty("updateTime", System.currentTimeMillis());
        if (status == CLOSED || status == CANCELLED) {
            for (JsonObject c : st.coupons()) {
                if (c.has("orderId") && c.get("orderId").getAsLong() == o.get("orderId").getAsLong()) {
                    c.remove("orderId");
                }
            }
        }
    }

    private static String statusInfo(int status) {
        switch (status) {
            case UNPAID:
                return "waiting for payment";
            case PAID:
                return "paid";
            case CLOSED:
                return "closed";
            case CANCELLED:
                return "cancelled";
            default:
                return "";
        }
    }

    /** The app's Order. */
    private JsonObject order(JsonObject o) {
        JsonObject g = goodsRecord(o.get("goodsId").getAsLong());
        JsonArray goods = new JsonArray();
        if (g != null) {
            JsonObject item = goods(g);
            item.addProperty("count", o.has("count") ? o.get("count").getAsInt() : 1);
            goods.add(item);
        }
        int status = o.get("orderStatus").getAsInt();
        long left = status == UNPAID ? Math.max(0, o.get("makeTime").getAsLong() + orderLife() - System.currentTimeMillis()) : 0;
        return Handlers.obj("orderId", o.get("orderId").getAsLong(), "orderCode", o.get("orderCode").getAsString(),
                "salePrice", o.get("salePrice").getAsString(), "orderStatus", status, "orderStatusInfo", statusInfo(status),
                "goods", goods, "updateTime", o.get("updateTime").getAsLong(), "makeTime", o.get("makeTime").getAsLong(),
                "orderLifeMillis", left, "payPlatform", o.get("payPlatform").getAsString(),
                "preferential", o.get("preferential").getAsString(), "couponPrice", o.get("preferential").getAsString(),
                "discountPrice", o.get("price").getAsString());
    }

    /** The caller's orders that are not deleted, newest first. */
    private List<JsonObject> ordersOf(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.orders()) {
            if (o.get("owner").getAsLong() == u.userId && !flag(o, "deleted")) {
                expire(o);
                out.add(0, o);
            }
        }
        return out;
    }

    private JsonObject ownOrder(User u, Request r) {
        long orderId = Long.parseLong(need(r, "orderId"));
        for (JsonObject o : ordersOf(u)) {
            if (o.get("orderId").getAsLong() == orderId) {
                return o;
            }
        }
        throw new Fail(-1, "no such order");
    }

    private Reply orderList(Request r) {
        User u = caller(r);
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) Math.max(1, r.num("pageSize", 20));
        synchronized (st) {
            List<JsonObject> all = ordersOf(u);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.add(order(all.get(i)));
            }
            return Reply.ok(Handlers.obj("orders", list, "page", page(page, all.size(), size)));
        }
    }

    private Reply orderDetail(Request r) {
        User u = caller(r);
        synchronized (st) {
            return Reply.ok(order(ownOrder(u, r)));
        }
    }

    /** Cancels the caller's unpaid order; its coupon is free again. */
    private Reply cancelOrder(Request r) {
        User u = caller(r);
        synchronized (st) {
            JsonObject o = ownOrder(u, r);
            if (o.get("orderStatus").getAsInt() != UNPAID) {
                throw new Fail(-1, "only an unpaid order can be cancelled");
            }
            setStatus(o, CANCELLED);
            ApiServer.log("user " + u.userId + " cancelled order " + o.get("orderId").getAsLong());
        }
        return new Reply(1, "success", null);
    }

    /** Deletes the caller's order from its list; an unpaid order must be cancelled first. */
    private Reply deleteOrder(Request r) {
        User u = caller(r);
        synchronized (st) {
            JsonObject o = ownOrder(u, r);
            if (o.get("orderStatus").getAsInt() == UNPAID) {
                throw new Fail(-1, "an unpaid order cannot be deleted");
            }
            o.addProperty("deleted", true);
        }
        return new Reply(1, "success", null);
    }

    /**
     * SubscriptionInfo from the caller's newest paid order of subscription goods: "EFFECTIVE"
     * until its days are over or it was cancelled ("CANCEL"), "EXPIRED" after; "NON_SUBSCRIBED"
     * without one. subscriptionPlatforms lists the platform that the user subscribed on, if any;
     * price is the next (renewal) price.
     */
    private Reply subscriptionInfo(Request r) {
        User u = caller(r);
        JsonArray ways = new JsonArray();
        synchronized (st) {
            JsonObject o = subscriptionOrder(u);
            if (o == null) {
                return Reply.ok(Handlers.obj("status", "NON_SUBSCRIBED", "platform", "", "productCode", "", "productName", "",
                        "price", "", "expireTime", 0, "subscriptionPlatforms", ways));
            }
            ways.add(o.get("payPlatform").getAsString());
            long end = o.get("updateTime").getAsLong() + o.get("days").getAsLong() * ServerState.DAY;
            String status = flag(o, "subscriptionCancelled") ? "CANCEL" : end > System.currentTimeMillis() ? "EFFECTIVE" : "EXPIRED";
            return Reply.ok(Handlers.obj("status", status, "platform", o.get("payPlatform").getAsString(),
                    "productCode", o.get("goodsCode").getAsString(), "productName", o.get("goodsName").getAsString(),
                    "price", money(dec(goodsRecord(o.get("goodsId").getAsLong()), "sellMoney")), "expireTime", end,
                    "subscriptionPlatforms", ways));
        }
    }

    /** A first subscription is charged its "dynamic.subscription" property; other goods, and renewals, sellMoney. */
    private BigDecimal firstPrice(JsonObject g, User u) {
        if (g.get("goodsCode").getAsString().contains("subscription") && subscriptionOrder(u) == null && g.has("properties")) {
            for (JsonElement p : g.getAsJsonArray("properties")) {
                if ("dynamic.subscription".equals(p.getAsJsonObject().get("propertyName").getAsString())) {
                    return dec(p.getAsJsonObject(), "computeValue");
                }
            }
        }
        return dec(g, "sellMoney");
    }

    private JsonObject subscriptionOrder(User u) {
        for (JsonObject o : ordersOf(u)) {
            if (o.get("orderStatus").getAsInt() == PAID && o.get("goodsCode").getAsString().contains("subscription")) {
                return o;
            }
        }
        return null;
    }

    /** Ends the caller's renewal; the days already paid stay. */
    private Reply cancelSubscription(Request r) {
        User u = caller(r);
        synchronized (st) {
            JsonObject o = subscriptionOrder(u);
            if (o == null || flag(o, "subscriptionCancelled")) {
                throw new Fail(-1, "no subscription to cancel");
            }
            o.addProperty("subscriptionCancelled", true);
        }
        return new Reply(1, "success", null);
    }

    // ---- payment -----------------------------------------------------------------------------

    /** PayCurrency: the metadata of the asked "payPlatforms" that the shop offers. */
    private Reply payCurrency(Request r) {
        caller(r);
        JsonElement asked = r.get("payPlatforms");
        Set<String> names = new HashSet<>();
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                names.add(e.getAsString().toUpperCase());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : pay.getAsJsonArray("metadata")) {
            if (names.contains(e.getAsJsonObject().get("payPlatform").getAsString())) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return Reply.ok(Handlers.obj("payMetadata", list));
    }

    private static String sign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub-pay-key:" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts paying the caller's unpaid order "orderId" through "payPlatform": PayOrder with what
     * that way needs (an Alipay order string, a WeChat prepay request, PayPal pages on this server,
     * a Stripe client secret), signed by this server.
     */
    private Reply payOrder(Request r) {
        User u = caller(r);
        String platform = need(r, "payPlatform").toUpperCase();
        JsonObject o;
        synchronized (st) {
            o = ownOrder(u, r);
            if (o.get("orderStatus").getAsInt() != UNPAID) {
                throw new Fail(-1, "this order is " + statusInfo(o.get("orderStatus").getAsInt()));
            }
            if (!platforms().contains(platform) && !"ALI_SUBSCRIPTION".equals(platform) && !platform.endsWith("_GLOBAL")
                    && !"PAYPAL".equals(platform)) {
                throw new Fail(-1, "pay way " + platform + " is not offered");
            }
            o.addProperty("payPlatform", platform);
        }
        String code = o.get("orderCode").getAsString();
        String price = o.get("salePrice").getAsString();
        String name = o.get("goodsName").getAsString();
        JsonObject res = pay.getAsJsonObject("resource");
        // Alipay and Stripe take one string (the app reads a bare string as PayData.strA).
        JsonElement data = new JsonObject();
        if (platform.startsWith("ALI")) {
            String info = "app_id=" + res.get("appId").getAsString() + "&out_trade_no=" + code + "&total_amount=" + price
                    + "&subject=" + name + "&product_code=" + ("ALI_SUBSCRIPTION".equals(platform) ? "CYCLE_PAY_AUTH" : "QUICK_MSECURITY_PAY");
            data = new JsonPrimitive(info + "&sign=" + sign(info));
        } else if (platform.startsWith("WEIXIN")) {
            String appId = platform.endsWith("_GLOBAL") ? res.get("wxGlobalappId").getAsString() : res.get("appId").getAsString();
            String nonce = st.newToken();
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + code;
            data = Handlers.obj("appId", appId, "partnerId", "stub-partner", "prepayId", prepay, "packageValue", "Sign=WXPay",
                    "nonceStr", nonce, "timestamp", time,
                    "sign", sign(appId + prepay + nonce + time));
        } else if (platform.startsWith("PAYPAL")) {
            String base = r.baseUrl + "pay/paypal/";
            data = Handlers.obj("approvalUrl", base + "approve?orderCode=" + code, "returnUrl", base + "return",
                    "cancelUrl", base + "cancel");
        } else if ("STRIPE".equals(platform)) {
            data = new JsonPrimitive("pi_" + code + "_secret_" + sign(code).substring(0, 16));
        }
        ApiServer.log("user " + u.userId + " pays order " + o.get("orderId").getAsLong() + " with " + platform);
        return Reply.ok(Handlers.obj("orderId", o.get("orderId").getAsLong(), "goodsCode", o.get("goodsCode").getAsString(),
                "salePrice", price, "payPlatform", platform, "payData", data,
                "currencyName", pay.get("currencyName").getAsString(), "exchangeRate", pay.get("exchangeRate").getAsString(),
                "brokage", "0.00"));
    }

    /**
     * Checks a payment of the caller's order. No pay platform can be asked here, so only an order
     * that is already paid is confirmed (1); any other is refused (-1) and stays unpaid. The first
     * confirmation of a paid VIP order adds its days to the goods' "groupName".
     */
    private Reply payVerify(Request r) {
        User u = caller(r);
        synchronized (st) {
            JsonObject o = ownOrder(u, r);
            if (o.get("orderStatus").getAsInt() == PAID) {
                JsonObject g = goodsRecord(o.get("goodsId").getAsLong());
                if (g != null && !flag(o, "granted")) {
                    o.addProperty("granted", true);
                    long now = System.currentTimeMillis();
                    st.grantVip(u, g.get("groupName").getAsString(), now, now + o.get("days").getAsLong() * ServerState.DAY);
                }
                return new Reply(1, "success", null);
            }
        }
        throw new Fail(-1, "the payment was not received");
    }
}
