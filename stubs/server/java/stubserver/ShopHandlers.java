// Stand-in for the app's API server (test stub): the shop's catalogue, cart pricing, arrival reminders, delivery addresses, regions, freight, shop orders and shipments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Handler;
import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Request;
import stubserver.ServerState.User;

/**
 * The shop (data: shop_catalogue.json). The category, goods, sales promotion and order paths are
 * shared with PayHandlers (VIP goods): requests about the shop's catalogue are answered here and
 * every other request is passed to the handler registered before. Reply shapes follow the app's
 * entities (GoodsCategory, GoodsFields/Goods/Sku/Property/GoodsTag, CartFields/Cart/CartGoods/
 * SalesPromotion, ReceivingAddr, Region, RegionGroup, Freight, Trail, OrderFields).
 */
final class ShopHandlers {

    private final ServerState st;
    private final JsonObject catalogue;
    private final Map<Long, List<JsonObject>> addresses = new HashMap<>();
    private final Map<Long, Set<String>> reminders = new HashMap<>();
    private long nextAddressId = 60001;
    private long nextOrderId = 9000001;

    ShopHandlers(ServerState st) {
        this.st = st;
        try {
            File file = new File(st.dataDir, "shop_catalogue.json");
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register(ApiServer server) {
        final Handler categories = server.handler("v4/mall/goodsCategory/list.do");
        final Handler goodsList = server.handler("v4/mall/goods/list.do");
        final Handler promotions = server.handler("v4/mall/salespromotion/select.do");
        final Handler order = server.handler("v4/mall/order.do");
        server.route("v4/mall/goodsCategory/list.do", r -> categories(r, categories));
        server.route("v4/mall/goods/list.do", r -> isShopGoodsRequest(r) || goodsList == null ? goodsList(r) : goodsList.handle(r));
        server.route("v4/mall/salespromotion/select.do", r -> isShopItems(r) || promotions == null ? cart(r) : promotions.handle(r));
        server.route("v4/mall/order.do", r -> isShopItems(r) || order == null ? placeOrder(r) : order.handle(r));
        server.route("v4/push/queryRemind.do", this::queryRemind);
        server.route("v4/push/remind.do", this::remind);
        server.route("v4/mall/receivingAddr/list.do", this::addressList);
        server.route("v4/mall/receivingAddr/updateOrCreate.do", this::saveAddress);
        server.route("v4/mall/receivingAddr/delete.do", this::deleteAddress);
        server.route("v4/mall/region/list.do", this::regionList);
        server.route("v4/mall/region/groups.do", this::regionGroups);
        server.route("v4/mall/freight.do", this::freight);
        server.route("v4/mall/logistics/trail.do", this::trail);
    }

    private User caller(Request r) {
        return Handlers.tokenUser(st, r);
    }

    private static Fail missing(String name) {
        return new Fail(-7, "missing parameter " + name);
    }


    private static BigDecimal dec(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JsonArray section(String name) {
        return catalogue.getAsJsonArray(name);
    }

    private JsonObject category(long id) {
        for (JsonElement e : section("categories")) {
            if (e.getAsJsonObject().get("categoryId").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject goodsRecord(long goodsId) {
        for (JsonElement e : section("goods")) {
            if (e.getAsJsonObject().get("goodsId").getAsLong() == goodsId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject sku(JsonObject goods, long skuId) {
        for (JsonElement e : goods.getAsJsonArray("skues")) {
            if (e.getAsJsonObject().get("id").getAsLong() == skuId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject skuByPropIds(JsonObject goods, String propIds) {
        for (JsonElement e : goods.getAsJsonArray("skues")) {
            if (e.getAsJsonObject().get("propIds").getAsString().equals(propIds)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tag(long id) {
        for (JsonElement e : section("tags")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The app's Goods: SKUs, properties, tags; the goods' prices are those of its cheapest SKU. */
    private JsonObject goods(JsonObject g) {
        JsonObject out = g.deepCopy();
        JsonArray tags = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("tags")) {
            JsonObject t = tag(id.getAsLong());
            if (t != null) {
                tags.add(t.deepCopy());
            }
        }
        out.add("tags", tags);
        JsonObject cheapest = null;
        for (JsonElement e : g.getAsJsonArray("skues")) {
            if (cheapest == null || dec(e.getAsJsonObject(), "discountPrice").compareTo(dec(cheapest, "discountPrice")) < 0) {
                cheapest = e.getAsJsonObject();
            }
        }
        out.addProperty("discountPrice", cheapest == null ? "" : cheapest.get("discountPrice").getAsString());
        out.addProperty("originalPrice", cheapest == null ? "" : cheapest.get("originalPrice").getAsString());
        out.addProperty("imageUrl", "");
        out.addProperty("bigImageUrl", "");
        out.addProperty("descUrl", "about:blank");
        return out;
    }

    private JsonArray skuProperties(JsonObject g, String propIds) {
        JsonArray out = new JsonArray();
        List<String> ids = java.util.Arrays.asList(propIds.split("\\|"));
        for (JsonElement e : g.getAsJsonArray("properties")) {
            if (ids.contains(e.getAsJsonObject().get("id").getAsString())) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    /** Parent "parentCategoryId" or "parentId": 0 lists the shop's top level after the others'. */
    private Reply categories(Request r, Handler others) {
        long parentId = r.has("parentCategoryId") ? r.num("parentCategoryId", 0) : r.num("parentId", 0);
        if (parentId != 0 && category(parentId) == null && others != null) {
            return others.handle(r);
        }
        JsonArray list = new JsonArray();
        if (parentId == 0 && others != null) {
            Reply theirs = others.handle(r);
            if (theirs.status == 1 && theirs.fields instanceof JsonObject) {
                list.addAll(((JsonObject) theirs.fields).getAsJsonArray("categorys"));
            }
        }
        for (JsonElement e : section("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parentId").getAsLong() == parentId) {
                list.add(Handlers.obj("categoryId", c.get("categoryId").getAsLong(), "name", c.get("name").getAsString(),
                        "imageUrl", c.get("imageUrl").getAsString()));
            }
        }
        return Reply.ok(Handlers.obj("categorys", list));
    }

    private boolean isShopGoodsRequest(Request r) {
        return r.has("tagId") || r.has("goodsId") || r.has("goodsIds")
                || (r.has("categoryId") && category(r.num("categoryId", 0)) != null);
    }

    /** Goods by "goodsId", "goodsIds" (any listed, on sale or not), "tagId" or "categoryId" (on sale), paged. */
    private Reply goodsList(Request r) {
        caller(r);
        List<JsonObject> found = new ArrayList<>();
        if (r.has("goodsId") || r.has("goodsIds")) {
            Set<Long> ids = new HashSet<>();
            if (r.has("goodsId")) {
                ids.add(r.num("goodsId", 0));
            } else {
                for (JsonElement e : r.get("goodsIds").getAsJsonArray()) {
                    ids.add(e.getAsLong());
                }
            }
            for (JsonElement e : section("goods")) {
                if (ids.contains(e.getAsJsonObject().get("goodsId").getAsLong())) {
                    found.add(e.getAsJsonObject());
                }
            }
            if (r.has("goodsId") && found.isEmpty()) {
                throw new Fail(-1, "these goods are not sold any more");
            }
        } else {
            long tagId = r.num("tagId", 0);
            long categoryId = r.num("categoryId", 0);
            if (tagId == 0 && categoryId == 0) {
                throw missing("categoryId");
            }
            for (JsonElement e : section("goods")) {
                JsonObject g = e.getAsJsonObject();
                boolean match = tagId != 0 ? g.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tagId))
                        : g.get("categoryId").getAsLong() == categoryId;
                if (match && g.get("sale").getAsBoolean()) {
                    found.add(g);
                }
            }
        }
        int page = (int) Math.max(1, r.num("page", 1));
        int size = (int) Math.max(1, r.num("pageSize", 30));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(goods(found.get(i)));
        }
        return Reply.ok(Handlers.obj("goods", list, "page",
                Handlers.obj("current", page, "count", found.size(), "total", Math.max(1, (found.size() + size - 1) / size))));
    }

    /** Whether the request's "goods" name goods of the shop's catalogue. */
    private boolean isShopItems(Request r) {
        JsonElement goods = r.get("goods");
        if (goods == null || !goods.isJsonArray()) {
            return false;
        }
        for (JsonElement e : goods.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("goodsId") && goodsRecord(item.get("goodsId").getAsLong()) != null) {
                return true;
            }
        }
        return false;
    }

    // ---- cart --------------------------------------------------------------------------------

    private JsonObject promotionOf(long goodsId) {
        for (JsonElement e : section("promotions")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("goodsIds")) {
                if (id.getAsLong() == goodsId) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean isPresent(JsonObject item) {
        return item.has("present") && !item.get("present").isJsonNull() && item.get("present").getAsBoolean();
    }

    /**
     * The cart kept on the phone ("goods": CartGoodsClient), filled in and grouped: goods no longer
     * sold go to an invalid group (status 0); the others go to the group of their promotion (or of
     * no promotion, id 0). A promotion is triggered when its selected goods reach its threshold:
     * mode 1 then takes "cut" off, mode 3 offers its gifts (up to maxFreebie), ticked as the phone
     * keeps them. "salesPromotions" are the groups' promotions with their cut or chosen gifts.
     */
    private Reply cart(Request r) {
        caller(r);
        JsonElement goods = r.get("goods");
        if (goods == null || !goods.isJsonArray()) {
            throw missing("goods");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : goods.getAsJsonArray()) {
            items.add(e.getAsJsonObject());
        }
        Map<Long, JsonArray> groups = new LinkedHashMap<>();
        JsonArray invalid = new JsonArray();
        Map<Long, BigDecimal> selectedSum = new HashMap<>();
        for (JsonObject item : items) {
            if (isPresent(item)) {
                continue;
            }
            JsonObject g = goodsRecord(item.get("goodsId").getAsLong());
            JsonObject s = g == null ? null : sku(g, item.get("skuId").getAsLong());
            JsonObject row = cartGoods(item, g, s, false);
            if (g == null || s == null || !g.get("sale").getAsBoolean()) {
                invalid.add(row);
                continue;
            }
            JsonObject p = promotionOf(g.get("goodsId").getAsLong());
            long pid = p == null ? 0 : p.get("id").getAsLong();
            groups.computeIfAbsent(pid, k -> new JsonArray()).add(row);
            if (row.get("selected").getAsBoolean()) {
                BigDecimal line = dec(s, "discountPrice").multiply(BigDecimal.valueOf(row.get("count").getAsInt()));
                selectedSum.merge(pid, line, BigDecimal::add);
            }
        }
        JsonArray carts = new JsonArray();
        JsonArray salesPromotions = new JsonArray();
        for (Map.Entry<Long, JsonArray> group : groups.entrySet()) {
            JsonObject p = null;
            for (JsonElement e : section("promotions")) {
                if (e.getAsJsonObject().get("id").getAsLong() == group.getKey()) {
                    p = e.getAsJsonObject();
                }
            }
            JsonObject cart = Handlers.obj("promotionId", group.getKey(), "cartGoodsStatus", 1, "goods", group.getValue());
            if (p != null) {
                BigDecimal sum = selectedSum.getOrDefault(group.getKey(), BigDecimal.ZERO);
                boolean triggered = sum.compareTo(dec(p, "threshold")) >= 0;
                int mode = p.get("mode").getAsInt();
                cart.addProperty("promotionMode", mode);
                cart.addProperty("promotionTitle", p.get("title").getAsString());
                cart.addProperty("promotionDesc", p.get("desc").getAsString());
                cart.addProperty("promotionImageUrl", "");
                cart.addProperty("triggered", triggered);
                JsonObject sp = Handlers.obj("salesPromotionId", p.get("id").getAsLong(), "mode", mode, "title",
                        p.get("title").getAsString(), "triggered", triggered, "goodsIds", p.getAsJsonArray("goodsIds"), "strategy", 0);
                if (mode == 1) {
                    cart.addProperty("promotionCut", triggered ? p.get("cut").getAsString() : "");
                    sp.addProperty("promotion", p.get("cut").getAsString());
                } else if (mode == 3) {
                    cart.addProperty("maxFreebie", p.get("maxFreebie").getAsInt());
                    JsonArray chosen = new JsonArray();
                    if (triggered) {
                        for (JsonElement e : p.getAsJsonArray("gifts")) {
                            JsonObject gift = e.getAsJsonObject();
                            JsonObject kept = keptGift(items, p.get("id").getAsLong(), gift);
                            JsonObject g = goodsRecord(gift.get("goodsId").getAsLong());
                            JsonObject s = sku(g, gift.get("skuId").getAsLong());
                            JsonObject row = cartGoods(kept != null ? kept : gift, g, s, true);
                            row.addProperty("selected", kept != null && kept.has("selected") && kept.get("selected").getAsBoolean());
                            group.getValue().add(row);
                            if (row.get("selected").getAsBoolean()) {
                                chosen.add(Handlers.obj("goodsId", g.get("goodsId").getAsLong(), "skuId", s.get("id").getAsLong(),
                                        "categoryId", g.get("categoryId").getAsLong(), "selected", true, "count", 1,
                                        "name", g.get("name").getAsString(), "props", skuProperties(g, s.get("propIds").getAsString()),
                                        "rank", 0));
                            }
                        }
                    }
                    sp.add("promotion", chosen);
                }
                salesPromotions.add(sp);
            }
            carts.add(cart);
        }
        if (invalid.size() > 0) {
            carts.add(Handlers.obj("promotionId", -1, "cartGoodsStatus", 0, "goods", invalid));
        }
        return Reply.ok(Handlers.obj("carts", carts, "salesPromotions", salesPromotions));
    }

    private static JsonObject keptGift(List<JsonObject> items, long promotionId, JsonObject gift) {
        for (JsonObject item : items) {
            if (isPresent(item) && item.get("goodsId").getAsLong() == gift.get("goodsId").getAsLong()
                    && item.get("skuId").getAsLong() == gift.get("skuId").getAsLong()
                    && item.has("salesPromotionId") && item.get("salesPromotionId").getAsLong() == promotionId) {
                return item;
            }
        }
        return null;
    }

    /** The app's CartGoods for a cart entry (or gift) of goods g and SKU s (either may be null). */
    private JsonObject cartGoods(JsonObject item, JsonObject g, JsonObject s, boolean present) {
        int count = present ? 1 : (item.has("count") ? Math.max(1, item.get("count").getAsInt()) : 1);
        JsonObject row = Handlers.obj("cartId", item.has("cartId") ? item.get("cartId").getAsLong() : 0,
                "goodsId", item.get("goodsId").getAsLong(), "skuId", item.has("skuId") ? item.get("skuId").getAsLong() : 0,
                "present", present, "count", count,
                "selected", item.has("selected") && item.get("selected").getAsBoolean(),
                "version", item.has("version") ? item.get("version").getAsInt() : 0);
        if (g != null) {
            row.addProperty("categoryId", g.get("categoryId").getAsLong());
            row.addProperty("name", g.get("name").getAsString());
            row.addProperty("imageUrl", "");
        }
        if (g != null && s != null) {
            row.addProperty("price", present ? "0.00" : s.get("discountPrice").getAsString());
            row.addProperty("inventory", s.get("inventory").getAsInt() >= count);
            row.addProperty("propIds", s.get("propIds").getAsString());
            row.add("properties", skuProperties(g, s.get("propIds").getAsString()));
        } else {
            row.addProperty("inventory", false);
            row.add("properties", new JsonArray());
        }
        return row;
    }

    // ---- arrival reminders -------------------------------------------------------------------

    private JsonObject outOfStockSku(Request r) {
        JsonObject g = goodsRecord(r.num("goodsId", 0));
        JsonObject s = g == null ? null : sku(g, r.num("skuId", 0));
        if (s == null) {
            throw new Fail(-1, "no such goods");
        }
        return s;
    }

    private Reply queryRemind(Request r) {
        User u = caller(r);
        outOfStockSku(r);
        synchronized (this) {
            Set<String> set = reminders.getOrDefault(u.userId, new HashSet<String>());
            return Reply.ok(Handlers.obj("remind", set.contains(r.num("goodsId", 0) + ":" + r.num("skuId", 0))));
        }
    }

    /** Sets ("remind" true) or cancels a reminder; only SKUs out of stock take one. */
    private Reply remind(Request r) {
        User u = caller(r);
        JsonObject s = outOfStockSku(r);
        boolean on = r.has("remind") && Boolean.parseBoolean(r.str("remind"));
        if (on && s.get("inventory").getAsInt() > 0) {
            throw new Fail(-1, "this item is in stock");
        }
        String key = r.num("goodsId", 0) + ":" + r.num("skuId", 0);
        synchronized (this) {
            Set<String> set = reminders.computeIfAbsent(u.userId, k -> new HashSet<String>());
            if (on) {
                set.add(key);
            } else {
                set.remove(key);
            }
        }
        ApiServer.log("user " + u.userId + (on ? " waits for " : " no longer waits for ") + key);
        return Reply.ok(Handlers.obj("remind", on));
    }

    // ---- addresses and regions ---------------------------------------------------------------

    private JsonObject region(String code) {
        for (JsonElement e : section("regions")) {
            if (e.getAsJsonObject().get("regionCode").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The region and its parents, the region first. */
    private List<JsonObject> chain(String code) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject reg = region(code);
        while (reg != null) {
            out.add(reg);
            reg = region(reg.get("parentCode").getAsString());
        }
        return out;
    }

    private List<JsonObject> addressesOf(User u) {
        return addresses.computeIfAbsent(u.userId, k -> new ArrayList<JsonObject>());
    }

    private Reply addressList(Request r) {
        User u = caller(r);
        synchronized (this) {
            JsonArray list = new JsonArray();
            for (JsonObject a : addressesOf(u)) {
                list.add(a.deepCopy());
            }
            return Reply.ok(list);
        }
    }

    /**
     * "receivingAddr" with id 0 adds an address, else updates it. Name, phone, a known region, zip
     * code and detail are required. The first address, or one saved as default, becomes the only
     * default.
     */
    private Reply saveAddress(Request r) {
        User u = caller(r);
        JsonElement e = r.get("receivingAddr");
        if (e == null || !e.isJsonObject()) {
            throw missing("receivingAddr");
        }
        JsonObject in = e.getAsJsonObject();
        for (String name : new String[]{"linkName", "phone", "regionCode", "zipCode", "detailAddr"}) {
            if (text(in, name).isEmpty()) {
                throw missing(name);
            }
        }
        List<JsonObject> regions = chain(text(in, "regionCode"));
        if (regions.isEmpty()) {
            throw new Fail(-1, "unknown region " + text(in, "regionCode"));
        }
        StringBuilder area = new StringBuilder();
        for (int i = regions.size() - 1; i >= 0; i--) {
            area.append(regions.get(i).get("regionName").getAsString()).append(' ');
        }
        long id = in.has("id") ? in.get("id").getAsLong() : 0;
        synchronized (this) {
            List<JsonObject> list = addressesOf(u);
            JsonObject a = null;
            if (id > 0) {
                for (JsonObject known : list) {
                    if (known.get("id").getAsLong() == id) {
                        a = known;
                    }
                }
                if (a == null) {
                    throw new Fail(-1, "no such address");
                }
            } else {
                a = Handlers.obj("id", nextAddressId++);
                list.add(a);
            }
            for (String name : new String[]{"linkName", "phone", "regionCode", "zipCode", "detailAddr"}) {
                a.addProperty(name, text(in, name));
            }
            a.addProperty("nation", regions.get(regions.size() - 1).get("regionName").getAsString());
            a.addProperty("clientAddressZ", area.toString().trim());
            boolean makeDefault = (in.has("defaultAddr") && in.get("defaultAddr").getAsBoolean()) || list.size() == 1;
            if (makeDefault) {
                for (JsonObject other : list) {
                    other.addProperty("defaultAddr", other == a);
                }
            } else if (!a.has("defaultAddr")) {
                a.addProperty("defaultAddr", false);
            }
            ApiServer.log("user " + u.userId + " saved address " + a.get("id").getAsLong());
            return Reply.ok(Handlers.obj("result", 1, "id", a.get("id").getAsLong()));
        }
    }

    /** Deletes "addressId"; when it was the default, the first one left becomes the default. */
    private Reply deleteAddress(Request r) {
        User u = caller(r);
        long id = r.num("addressId", 0);
        synchronized (this) {
            List<JsonObject> list = addressesOf(u);
            JsonObject gone = null;
            for (JsonObject a : list) {
                if (a.get("id").getAsLong() == id) {
                    gone = a;
                }
            }
            if (gone == null) {
                throw new Fail(-1, "no such address");
            }
            list.remove(gone);
            if (gone.get("defaultAddr").getAsBoolean() && !list.isEmpty()) {
                list.get(0).addProperty("defaultAddr", true);
            }
            return Reply.ok(Handlers.obj("result", 1));
        }
    }

    private Reply regionList(Request r) {
        caller(r);
        String parent = r.has("parentCode") ? r.str("parentCode") : "0";
        JsonArray list = new JsonArray();
        for (JsonElement e : section("regions")) {
            if (e.getAsJsonObject().get("parentCode").getAsString().equalsIgnoreCase(parent)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
        }
        return Reply.ok(list);
    }

    /** For each of "codes", the region and all its parents. */
    private Reply regionGroups(Request r) {
        caller(r);
        JsonElement codes = r.get("codes");
        if (codes == null || !codes.isJsonArray()) {
            throw missing("codes");
        }
        JsonArray list = new JsonArray();
        for (JsonElement code : codes.getAsJsonArray()) {
            List<JsonObject> chain = chain(code.getAsString());
            if (chain.isEmpty()) {
                continue;
            }
            JsonArray regions = new JsonArray();
            for (JsonObject reg : chain) {
                regions.add(reg.deepCopy());
            }
            list.add(Handlers.obj("regionCode", code.getAsString(), "regions", regions));
        }
        return Reply.ok(list);
    }

    private JsonObject ownAddress(User u, long id) {
        synchronized (this) {
            for (JsonObject a : addressesOf(u)) {
                if (a.get("id").getAsLong() == id) {
                    return a;
                }
            }
        }
        throw new Fail(-1, "no such address");
    }

    /** The delivery lines to one of the caller's addresses. */
    private Reply freight(Request r) {
        User u = caller(r);
        ownAddress(u, r.num("addressId", 0));
        JsonArray list = new JsonArray();
        for (JsonElement e : section("freight")) {
            JsonObject f = e.getAsJsonObject();
            list.add(Handlers.obj("type", f.get("type").getAsInt(), "title", f.get("title").getAsString(),
                    "desc", f.get("desc").getAsString(), "eta", f.get("eta").getAsString(),
                    "logisticsCharge", f.get("charge").getAsString()));
        }
        return Reply.ok(list);
    }

    // ---- shop orders -------------------------------------------------------------------------

    /**
     * Orders the shop goods of "goods" (GoodsForReq: goodsId, count, propIds, properties) for
     * delivery to "addressId" by the line "freightType". Each SKU must be in stock for its count.
     * Triggered mode-1 promotions take their cut
     * off; the gifts of a triggered mode-3 promotion (up to maxFreebie) cost nothing. The order is
     * kept unpaid like the VIP orders, so the pay flow goes on with it.
     */
    private Reply placeOrder(Request r) {
        User u = caller(r);
        JsonArray goods = r.get("goods").getAsJsonArray();
        JsonObject address = ownAddress(u, r.num("addressId", 0));
        JsonObject line = null;
        for (JsonElement e : section("freight")) {
            if (e.getAsJsonObject().get("type").getAsLong() == r.num("freightType", 0)) {
                line = e.getAsJsonObject();
            }
        }
        if (line == null) {
            throw new Fail(-1, "no such delivery line");
        }
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : goods) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = goodsRecord(item.get("goodsId").getAsLong());
            if (g == null || !g.get("sale").getAsBoolean()) {
                throw new Fail(-1, "these goods are not on sale");
            }
            JsonObject s = skuByPropIds(g, text(item, "propIds"));
            int count = item.has("count") ? Math.max(1, item.get("count").getAsInt()) : 1;
            if (s == null) {
                throw new Fail(-1, "please choose the options of " + g.get("name").getAsString());
            }
            if (s.get("inventory").getAsInt() < count) {
                throw new Fail(-1, g.get("name").getAsString() + " is out of stock");
            }
            lines.add(Handlers.obj("goodsId", g.get("goodsId").getAsLong(), "skuId", s.get("id").getAsLong(),
                    "name", g.get("name").getAsString(), "count", count, "price", s.get("discountPrice").getAsString()));
        }
        // A mode-3 promotion triggered by its own goods makes up to maxFreebie lines of its gifts
        // free (one piece each); the other promotions count the remaining lines.
        List<JsonObject> giftLines = new ArrayList<>();
        BigDecimal off = BigDecimal.ZERO;
        for (JsonElement e : section("promotions")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("mode").getAsInt() != 3 || sumOf(lines, p, giftLines).compareTo(dec(p, "threshold")) < 0) {
                continue;
            }
            int left = p.get("maxFreebie").getAsInt();
            for (JsonObject l : lines) {
                if (left > 0 && !giftLines.contains(l) && promotionOf(l.get("goodsId").getAsLong()) != p && isGift(p, l)) {
                    giftLines.add(l);
                    off = off.add(new BigDecimal(l.get("price").getAsString()));
                    left--;
                }
            }
        }
        for (JsonElement e : section("promotions")) {
            JsonObject p = e.getAsJsonObject();
            BigDecimal sum = sumOf(lines, p, giftLines);
            if (p.get("mode").getAsInt() == 1 && sum.signum() > 0 && sum.compareTo(dec(p, "threshold")) >= 0) {
                off = off.add(dec(p, "cut"));
            }
        }
        BigDecimal subtotal = BigDecimal.ZERO;
        StringBuilder names = new StringBuilder();
        int pieces = 0;
        for (JsonObject l : lines) {
            int count = l.get("count").getAsInt();
            subtotal = subtotal.add(new BigDecimal(l.get("price").getAsString()).multiply(BigDecimal.valueOf(count)));
            names.append(names.length() > 0 ? ", " : "").append(l.get("name").getAsString()).append(" x").append(count);
            pieces += count;
        }
        off = off.min(subtotal);
        BigDecimal charge = dec(line, "charge");
        BigDecimal total = subtotal.subtract(off).add(charge);
        JsonObject first = lines.get(0);
        JsonObject order;
        synchronized (st) {
            long now = System.currentTimeMillis();
            long orderId = nextOrderId++;
            order = Handlers.obj("orderId", orderId, "orderCode", "S" + orderId, "owner", u.userId,
                    "goodsId", first.get("goodsId").getAsLong(), "categoryId", goodsRecord(first.get("goodsId").getAsLong()).get("categoryId").getAsLong(),
                    "goodsName", names.toString(), "goodsCode", "shop", "count", pieces, "price", PayHandlers.money(subtotal),
                    "salePrice", PayHandlers.money(total), "preferential", PayHandlers.money(off), "couponId", 0, "orderStatus", PayHandlers.UNPAID,
                    "payPlatform", "", "makeTime", now, "updateTime", now, "deleted", false, "days", 0,
                    "addressId", address.get("id").getAsLong(), "freight", PayHandlers.money(charge), "remark", text(r.params, "remark"));
            st.addOrder(order);
        }
        ApiServer.log("user " + u.userId + " ordered " + names + ": shop order " + order.get("orderId").getAsLong()
                + " to pay " + order.get("salePrice").getAsString());
        return Reply.ok(Handlers.obj("orderId", order.get("orderId").getAsLong(), "orderCode", order.get("orderCode").getAsString(),
                "goodsName", names.toString(), "goodsCode", "shop", "salePrice", PayHandlers.money(total), "preferential", PayHandlers.money(off),
                "payPlatform", "", "couponId", 0, "goodsId", first.get("goodsId").getAsLong(),
                "categoryId", order.get("categoryId").getAsLong(), "goodsCount", pieces, "discountWay", off.signum() > 0 ? 0 : -1,
                "discountPrice", PayHandlers.money(subtotal)));
    }

    /** What the lines of the promotion's goods cost, gift lines left out. */
    private BigDecimal sumOf(List<JsonObject> lines, JsonObject promotion, List<JsonObject> giftLines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject l : lines) {
            if (!giftLines.contains(l) && promotionOf(l.get("goodsId").getAsLong()) == promotion) {
                sum = sum.add(new BigDecimal(l.get("price").getAsString()).multiply(BigDecimal.valueOf(l.get("count").getAsInt())));
            }
        }
        return sum;
    }

    private static boolean isGift(JsonObject promotion, JsonObject line) {
        for (JsonElement e : promotion.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.get("goodsId").getAsLong() == line.get("goodsId").getAsLong()
                    && gift.get("skuId").getAsLong() == line.get("skuId").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The trail of "shipOrderCode" (latest first), or for one of the caller's orders ("orderCode")
     * that is not shipped yet, its one step: placed.
     */
    private Reply trail(Request r) {
        User u = caller(r);
        JsonObject shipments = catalogue.getAsJsonObject("shipments");
        String ship = r.has("shipOrderCode") ? r.str("shipOrderCode") : "";
        JsonArray list = new JsonArray();
        if (shipments.has(ship)) {
            long now = System.currentTimeMillis();
            for (JsonElement e : shipments.getAsJsonArray(ship)) {
                JsonObject step = e.getAsJsonObject();
                list.add(Handlers.obj("detail", step.get("detail").getAsString(),
                        "updateTime", now - step.get("hoursAgo").getAsLong() * 3_600_000L));
            }
            return Reply.ok(list);
        }
        for (JsonObject o : st.orders()) {
            if (o.get("owner").getAsLong() == u.userId && o.get("orderCode").getAsString().equals(r.str("orderCode"))) {
                list.add(Handlers.obj("detail", "Order placed", "updateTime", o.get("makeTime").getAsLong()));
                return Reply.ok(list);
            }
        }
        throw new Fail(-1, "no such shipment");
    }
}
