package cc.oasis.minor1.KfjsqUI.shop.cart;

import android.os.Handler;
import android.os.Message;

/** An order was placed from the cart: the cart is loaded again. */
class OrderCallback implements Handler.Callback {
    private final ShopKfjsqCartActivity activity;

    OrderCallback(ShopKfjsqCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.appMessage.cancelProgress();
        activity.refreshCart();
        return true;
    }
}
