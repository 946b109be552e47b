/*
 * Forwards row ticks as one-entry selection updates and keeps the activity's checked total in step
 * with the adapter.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import cc.oasis.minor1.KfjsqEntity.Cart;
import cc.oasis.minor1.KfjsqEntity.CartGoods;
import cc.oasis.minor1.KfjsqEntity.CartGoodsClient;
import cc.oasis.minor1.adapter.CartExpandableAdapter;

import java.util.Collections;

/** A goods ticked for the order, or marked for deleting in edit mode. */
class CartItemListener implements CartExpandableAdapter.OnSelectionChangeListener {
    private final ShopKfjsqCartActivity activity;

    CartItemListener(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChange(Cart cart, CartGoods goods, boolean selected) {
        // Wraps the one changed goods with its group's promotion id in a single-element list.
        CartGoodsClient change = new CartGoodsClient(goods, cart.getPromotionId());
        change.setSelected(selected);
        activity.updateGoodsSelection(Collections.singletonList(change));
    }

    @Override
    public void onCheckedCountChange(int checkedCount) {
        // The total is stored before the count display is refreshed from it.
        activity.checkedTotal = checkedCount;
        activity.updateSelectedCount(checkedCount);
    }
}
