/*
 * Turns cart row events into single-entry updates or screen actions on the cart activity.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.adapter.CartExpandableAdapter;

import java.util.Collections;

/** Count changes, SKU edits and gift picks from the cart rows. */
class CartAdapterListener implements CartExpandableAdapter.OnCartChangeListener {
    private final ShopKfjsqCartActivity activity;

    CartAdapterListener(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountChange(Cart cart, CartGoods goods, int count) {
        // Each change carries the promotion id of its cart group, so the store can match it.
        CartGoodsClient change = new CartGoodsClient(goods, cart.getPromotionId());
        change.setCount(count);
        activity.updateGoodsSelection(Collections.singletonList(change));
    }

    @Override
    public void onEditSpec(CartGoods goods) {
        activity.editGoodsSpec(goods);
    }

    @Override
    public void onSelectGifts(Cart cart) {
        // The promotion id is recorded before the gift screen starts under REQUEST_SELECT_GIFT.
        activity.lastPromotionId = cart.getPromotionId();
        SelectKfjsqGiftAty.start(activity, cart, ShopKfjsqCartActivity.REQUEST_SELECT_GIFT);
    }
}
