/*
 * Handler side of a platform bind for KfjsqAccountActivity. After the progress is cancelled,
 * status 1 reloads and -130 opens a dialog; every other status goes to AccountResult.showFailure.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/**
 * The result of binding a platform account: success reloads the bound accounts; -130 (the account
 * is bound to another user) explains itself in a dialog naming the platform of loginType.
 */
class BindAccountHandlerCallback implements Handler.Callback {

    private final KfjsqAccountActivity activity;

    BindAccountHandlerCallback(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.progressMessage.cancelProgress();
        if (msg.what == 1) {
            // On success boundList is not changed here; refreshAccountInfo loads it again.
            activity.refreshAccountInfo();
        } else if (msg.what == -130) {
            // The platform name is taken from activity.loginType, so that field must still hold
            // the type of the bind that failed.
            String name = activity.getString(AppDataHelper.getShareNameResId(activity.loginType));
            final KfjsqCommonDlg dialog = new KfjsqCommonDlg(activity);
            // The note strings wrap the platform name twice, as note_a + name + note_b + name +
            // note_c. The dialog has only a confirm button, and no listener is set on it.
            dialog.setTitleText(activity.getString(R.string.ac_bind_fail), false)
                    .setContentText(activity.getString(R.string.ac_bind_fail_note_a) + name
                            + activity.getString(R.string.ac_bind_fail_note_b) + name
                            + activity.getString(R.string.ac_bind_fail_note_c), true)
                    .setConfirmText(activity.getString(R.string.ac_bind_fial_know))
                    .setSureClickListener(null)
                    .show();
        } else {
            AccountResult.showFailure(activity, msg);
        }
        return true;
    }
}
