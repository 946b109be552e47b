/*
 * Runs on the handler after goods are removed from the cart: it reports the removed goods, clears
 * the checked count and the selection display, and then loads the cart again.
 */
package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.CartGoods;

import java.util.List;

/** Deleted goods: reported, the marks cleared and the cart loaded again. */
class RemoveCallback implements Handler.Callback {
    private final ShopKfjsqCartActivity activity;

    RemoveCallback(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what and the removed CartGoods list in msg.obj are passed on unchanged, with an
        // empty string as the second argument.
        activity.trackRemoveFromCart(msg.what, "", (List<CartGoods>) msg.obj);
        activity.checkedTotal = 0;
        activity.cartAdapter.setEditMode(activity.editMode);
        activity.updateSelectedCount(0);
        activity.loadCartData();
        return true;
    }
}
