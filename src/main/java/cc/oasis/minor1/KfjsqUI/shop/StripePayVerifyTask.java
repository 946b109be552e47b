package cc.oasis.minor1.KfjsqUI.shop;

import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;

/**
 * Has the server verify the card payment of the screen's order; the answer goes to the screen's
 * uiHandler (1 paid, 257 no reply, else the server's status with its message).
 */
final class StripePayVerifyTask implements Runnable {
    private final StripePayKfjsqActivity activity;
    private final VerifyData verifyData;

    StripePayVerifyTask(StripePayKfjsqActivity activity, VerifyData verifyData) {
        this.activity = activity;
        this.verifyData = verifyData;
    }

    @Override
    public void run() {
        String category = activity.eventParams != null ? activity.eventParams.getPlaceType() : "";
        double salePrice = activity.eventParams != null ? activity.eventParams.getSalePrice() : 0;
        String currency = activity.eventParams != null ? activity.eventParams.getCurrency() : "";
        PaymentUtil.processPayment(activity.getApplicationContext(), verifyData, activity.orderFields, "STRIPE",
                activity.uiHandler, category, salePrice, currency, activity.orderFields.getCouponId());
    }
}
