/*
 * Reloads the cart on any pull, whatever the direction.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayout;
import cc.oasis.minor1.viewKfjsq.swiperefresh.KfjsqSwipyRefreshLayoutDirection;

/** A pull on the cart list loads the cart again. */
class CartRefreshListener implements KfjsqSwipyRefreshLayout.OnRefreshListener {
    private final ShopKfjsqCartActivity activity;

    CartRefreshListener(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(KfjsqSwipyRefreshLayoutDirection direction) {
        // The direction is ignored, so pulling from either end reloads the whole cart.
        activity.loadCartData();
    }
}
