/*
 * Turns the verification message into a payment event, always closing the progress first.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's verification of the card payment: paid opens the order's confirm page; no reply or
 * a refusal leaves the order unpaid, says so and reports it.
 */
final class StripePayHandlerCallback implements Handler.Callback {
    private final StripePayKfjsqActivity activity;

    StripePayHandlerCallback(StripePayKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        StripePayKfjsqActivity a = activity;
        a.messageHelper.cancelProgress();
        // On success, status 1 is reported and the order's confirm page opens, with no toast.
        Map<String, Object> payEvent = new HashMap<>(16);
        if (msg.what == 1) {
            payEvent.put("status", 1);
            a.reportPaymentEvent(payEvent);
            a.openConfirmPage(a.orderFields.getOrderId());
            return true;
        }
        String reason;
        if (msg.what == 257) {
            reason = a.getString(R.string.common_bad_net);
        } else {
            // Codes -5 and -12 also go to showServerStatusError and then still take the pay_fail
            // text below.
            if (msg.what == -5 || msg.what == -12) {
                a.showServerStatusError(msg.what);
            }
            // The message object is appended after a space only when it is a String, and the same
            // text is both shown and reported as "msg".
            reason = a.getString(R.string.pay_fail) + (msg.obj instanceof String ? " " + msg.obj : "");
        }
        ToastUtil.showBriefToastText(a, reason);
        payEvent.put("status", 0);
        payEvent.put("msg", reason);
        a.reportPaymentEvent(payEvent);
        return true;
    }
}
