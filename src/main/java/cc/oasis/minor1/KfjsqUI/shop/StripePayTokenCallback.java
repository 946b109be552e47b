package cc.oasis.minor1.KfjsqUI.shop;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Stripe's answer to the card: a token is kept with the card for next time and sent to the server
 * for the payment; an error ends the try unpaid, with its reason shown and reported.
 */
final class StripePayTokenCallback implements TokenCallback {
    private final StripePayKfjsqActivity activity;

    StripePayTokenCallback(StripePayKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Token token) {
        activity.saveCardInfo();
        activity.submitToken(token.getId());
    }

    @Override
    public void onError(Exception error) {
        activity.messageHelper.cancelProgress();
        ToastUtil.showBriefToastText(activity, activity.getString(R.string.pay_fail) + " \n " + error.getMessage());
        Logger.log(StripePayKfjsqActivity.TAG, "createToken失败: " + error.getMessage());
        Map<String, Object> payEvent = new HashMap<>(16);
        payEvent.put("status", 0);
        payEvent.put("msg", error.getMessage());
        activity.reportPaymentEvent(payEvent);
    }
}
