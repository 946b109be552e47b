/*
 * Keeps the cart and favourites as JSON strings in preferences under keys that end in the current
 * user's id, so each user has separate lists. Every public read or write is a synchronized static
 * method that loads the whole list, changes a copy and writes it back, so calls within the process
 * do not interleave. Cart entries are identified by a local cartId drawn from one device-wide
 * counter. Gift entries, those with present true, are matched apart from ordinary goods.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * What the shop keeps on the phone, per user: the cart (goods, SKU, count, selection, gifts) and
 * the ids of the favourite goods. Prices, stock and promotions always come from the server.
 */
public final class LocalShopStore {

    /**
     * The user id is appended to these prefixes, so user 42's cart lives under "shop_cart_42"; the
     * id counter has no suffix and is shared by all users.
     */
    private static final String CART_KEY = "shop_cart_";
    private static final String NEXT_CART_ID_KEY = "shop_cart_next_id";
    private static final String FAVORITE_KEY = "shop_favorite_";

    public interface CartCountListener {
        void onCartCount(int count);
    }

    private LocalShopStore() {
    }

    // ---------------------------------------------------------------- cart

    public static synchronized List<CartGoodsClient> cart(Context context) {
        // An empty stored string, or JSON that parses to null, yields an empty list; the result is
        // always a new ArrayList the caller may change without touching storage.
        List<CartGoodsClient> list = JsonUtil.parseArray(PrefsUtil.getString(context, CART_KEY + user(context), ""),
                CartGoodsClient[].class);
        return list == null ? new ArrayList<CartGoodsClient>() : new ArrayList<>(list);
    }

    private static void saveCart(Context context, List<CartGoodsClient> cart) {
        // Not synchronized itself; it is only called from the synchronized methods, which hold the
        // class lock.
        PrefsUtil.putString(context, CART_KEY + user(context), JsonUtil.toJson2(cart));
    }

    /** The number of pieces of goods (not gifts) in the cart. */
    public static synchronized int cartCount(Context context) {
        // Gift entries are skipped: goods with counts 2 and 3 plus a gift of 1 give 5.
        int count = 0;
        for (CartGoodsClient item : cart(context)) {
            if (!isPresent(item)) {
                count += item.getCount();
            }
        }
        return count;
    }

    /** cartCount worked out off the main thread and handed to the listener on it. */
    public static void requestCartCount(final Context context, final CartCountListener listener) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The synchronized read runs on the background thread, and only the result is
                // posted to the main thread for the listener.
                final int count = cartCount(app);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCartCount(count);
                    }
                });
            }
        });
    }

    /**
     * Adds goods; the same SKU (or the same goods with no SKU) already in the cart as goods, not
     * as a gift, gets the count added instead. New entries start selected.
     */
    public static synchronized void addToCart(Context context, long goodsId, long skuId, String propIds, int count) {
        // An entry merges only when goodsId and skuId both match and it is not a gift; existing
        // count 2 plus 3 becomes 5, with the version raised by one.
        List<CartGoodsClient> cart = cart(context);
        for (CartGoodsClient item : cart) {
            if (!isPresent(item) && item.getGoodsId() == goodsId && item.getSkuId() == skuId) {
                item.setCount(item.getCount() + count);
                item.setVersion(item.getVersion() + 1);
                saveCart(context, cart);
                return;
            }
        }
        CartGoodsClient item = new CartGoodsClient();
        item.setCartId(nextCartId(context));
        item.setGoodsId(goodsId);
        item.setSkuId(skuId);
        item.setPropIds(propIds);
        // New entries hold at least one piece: a count of 0 or less is stored as 1.
        item.setCount(Math.max(1, count));
        item.setSelected(true);
        item.setPresent(false);
        cart.add(item);
        saveCart(context, cart);
    }

    /**
     * Applies changed entries by cartId: count, selection, SKU and promotion. A gift entry of a
     * promotion that is not in the cart yet is added; a gift sent unselected is removed.
     */
    public static synchronized void updateCart(Context context, List<CartGoodsClient> changes) {
        List<CartGoodsClient> cart = cart(context);
        for (CartGoodsClient change : changes) {
            CartGoodsClient known = null;
            for (CartGoodsClient item : cart) {
                // Two match rules: equal positive cartId with the same gift flag, or for gifts the
                // same goods, SKU and promotion even without a cartId. The first cart entry
                // meeting either rule wins.
                if (change.getCartId() > 0 && item.getCartId() == change.getCartId()
                        && isPresent(item) == isPresent(change)) {
                    known = item;
                    break;
                }
                if (isPresent(change) && isPresent(item) && item.getGoodsId() == change.getGoodsId()
                        && item.getSkuId() == change.getSkuId()
                        && item.getSalesPromotionId() == change.getSalesPromotionId()) {
                    known = item;
                    break;
                }
            }
            // Unticking a gift removes it; an unticked gift that is not in the cart is simply
            // skipped.
            if (isPresent(change) && !change.isSelected()) {
                if (known != null) {
                    cart.remove(known);
                }
                continue;
            }
            // A change for goods not found is dropped; only an unknown gift is added, under a
            // fresh cartId.
            if (known == null) {
                if (!isPresent(change)) {
                    continue;
                }
                known = new CartGoodsClient();
                known.setCartId(nextCartId(context));
                known.setPresent(true);
                cart.add(known);
            }
            // Every field is overwritten from the change, with the count clamped to at least 1 and
            // the version raised.
            known.setGoodsId(change.getGoodsId());
            known.setSkuId(change.getSkuId());
            known.setPropIds(change.getPropIds());
            known.setCount(Math.max(1, change.getCount()));
            known.setSelected(change.isSelected());
            known.setSalesPromotionId(change.getSalesPromotionId());
            known.setVersion(known.getVersion() + 1);
        }
        // All changes are applied to one copy and saved once at the end.
        saveCart(context, cart);
    }

    /** Removes the entries with these cart ids (goods and their gifts alike). */
    public static synchronized void removeFromCart(Context context, List<Long> cartIds) {
        // Entries are dropped by cartId alone, gift or not: ids [3, 5] remove both entries.
        List<CartGoodsClient> cart = cart(context);
        List<CartGoodsClient> kept = new ArrayList<>();
        for (CartGoodsClient item : cart) {
            if (!cartIds.contains(item.getCartId())) {
                kept.add(item);
            }
        }
        saveCart(context, kept);
    }

    private static long nextCartId(Context context) {
        // The counter starts at 1 when unset: a stored 7 returns 7 and leaves 8. Callers hold the
        // class lock, so within the process no two calls get the same id.
        long id = PrefsUtil.getLong(context, NEXT_CART_ID_KEY, 1);
        PrefsUtil.putLong(context, NEXT_CART_ID_KEY, id + 1);
        return id;
    }

    private static boolean isPresent(CartGoodsClient item) {
        // A null present flag counts as ordinary goods.
        return item.getPresent() != null && item.getPresent();
    }

    // ---------------------------------------------------------------- favourites

    /** Favourite goods ids, the latest first. */
    public static synchronized List<Long> favorites(Context context) {
        List<Long> ids = JsonUtil.parseArray(PrefsUtil.getString(context, FAVORITE_KEY + user(context), ""), Long[].class);
        return ids == null ? new ArrayList<Long>() : new ArrayList<>(ids);
    }

    public static synchronized boolean isFavorite(Context context, long goodsId) {
        return favorites(context).contains(goodsId);
    }

    public static synchronized void addFavorite(Context context, long goodsId) {
        List<Long> ids = favorites(context);
        // The long is boxed, so remove(Object) drops an existing copy by value; re-adding a
        // favourite moves it to the front without a duplicate.
        ids.remove(goodsId);
        ids.add(0, goodsId);
        PrefsUtil.putString(context, FAVORITE_KEY + user(context), JsonUtil.toJson2(ids));
    }

    public static synchronized void removeFavorite(Context context, long goodsId) {
        List<Long> ids = favorites(context);
        ids.remove(goodsId);
        // Removes by value; an id not in the list leaves it unchanged, but the list is still
        // written back.
        PrefsUtil.putString(context, FAVORITE_KEY + user(context), JsonUtil.toJson2(ids));
    }

    private static long user(Context context) {
        // The user id is fetched on every call, so a user switch takes effect on the next read or
        // write.
        return UserSession.getInstance().getUserId(context);
    }
}
