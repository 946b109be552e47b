/*
 * Handler side of ActivityCodeSubmitTask. The status in what picks one of three outcomes: list the
 * reward titles and close the screen, report that no reply came, or let the activity word the
 * server's refusal.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Shows the reward of an exchanged activity code and closes the screen, or tells why the code was
 * refused.
 */
class ActivityCodeHandlerCallback implements Handler.Callback {

    private final KfjsqActivityCodeActivity activity;

    ActivityCodeHandlerCallback(KfjsqActivityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // appMessage may be null, so the progress is only cancelled when it exists.
        if (activity.appMessage != null) {
            activity.appMessage.cancelProgress();
        }
        if (msg.what == 1) {
            // Coupon titles are joined one per line, so coupons A and B give "A\nB". A null list
            // leaves the text empty, and that toast still shows before the screen closes.
            StringBuilder reward = new StringBuilder();
            CouponList list = (CouponList) msg.obj;
            if (list != null && list.getCoupons() != null) {
                for (Coupon coupon : list.getCoupons()) {
                    if (reward.length() > 0) {
                        reward.append('\n');
                    }
                    reward.append(coupon.getTitle());
                }
            }
            ToastUtil.showLongToastText(activity.getApplicationContext(), reward);
            activity.finish();
        } else if (msg.what == 4097) {
            ToastUtil.showBriefToastText(activity.getApplicationContext(), activity.getString(R.string.common_bad_net));
        } else {
            // Any other status goes to resolveErrorMessage together with the server's message from
            // obj.
            ToastUtil.showBriefToastText(activity.getApplicationContext(),
                    activity.resolveErrorMessage(msg.what, (String) msg.obj));
        }
        return true;
    }
}
