/*
 * Handles the reward dialog's two actions for an activity. Cancel finishes the activity unless an
 * exchange is running. Using a coupon sets the exchanging flag and runs ServerApi.useCoupon on
 * BackgroundExecutor. The reply is then posted to the main looper, where showResult reports it and
 * finishes the activity. The flag is never reset, since every result ends the activity.
 */
package cc.oasis.minor1.KfjsqUI;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cc.oasis.minor1.KfjsqEntity.Coupon;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.viewKfjsq.KfjsqRewardDialog;

/**
 * The reward dialog's listener for the transit activity that only shows it: closing the dialog
 * closes the activity; using a coupon exchanges it on the server, tells the result and then
 * closes the activity.
 */
class RewardDialogCallback implements KfjsqRewardDialog.RewardDialogListener {
    private final Activity activity;
    /**
     * Once an exchange starts, onCancel stops finishing the activity, so the result can still be
     * shown before showResult finishes it.
     */
    private boolean exchanging;

    RewardDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        if (!exchanging) {
            activity.finish();
        }
    }

    @Override
    public void onUseExChage(final Coupon coupon) {
        // A null coupon starts nothing and leaves the activity open.
        if (coupon == null) {
            return;
        }
        exchanging = true;
        // Toasts and finish must run on the UI thread, so the reply is posted back through a
        // main-looper handler.
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking server call on the background thread; a null reply is later reported as
                // a bad network.
                final ServerData<Object> data = new ServerApi().useCoupon(activity.getApplicationContext(), coupon.getId());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(data);
                    }
                });
            }
        });
    }

    private void showResult(ServerData<Object> data) {
        if (data == null) {
            ToastUtil.showBriefToastText(activity.getApplicationContext(), activity.getString(R.string.common_bad_net));
        } else if (data.getStatus() == 1) {
            VpnUtils.putBoolean(activity.getApplicationContext(), "coupon_used_list_need_refresh", true);
            new ServerApi().refreshUserIdentity(1, activity.getApplicationContext(), null);
            ToastUtil.showLongToastText(activity.getApplicationContext(), activity.getString(R.string.coupon_exchanged_success));
        } else {
            // Any other status shows the server's own message.
            ToastUtil.showBriefToastText(activity.getApplicationContext(), data.getMsg());
        }
        // Every branch ends here, so failures close the activity too.
        activity.finish();
    }
}
