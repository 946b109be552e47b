/*
 * Handles the cancel button of the token-error dialog built by
 * KfjsqBaseActivity.showTokenErrorDialog. It dismisses the dialog, shows progress, logs out
 * locally, then requests a guest login through LoginManager, and only navigates once that callback
 * returns.
 */
package cc.oasis.minor1;

import android.content.Intent;

import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import com.evtatix.inesdk.util.V2rayUtils;

/**
 * Cancelling the token-error dialog logs the user out. It clears stored login, stops the VPN
 * service when vpnConnected is set, and always ends on the login screen.
 */
class CancelClickListener implements KfjsqCommonDlg.onCancelClickListener {
    final KfjsqBaseActivity activity;
    final KfjsqCommonDlg dialog;
    final AppMessageKfjsq appMessage;
    final boolean finishOnFailure;

    CancelClickListener(KfjsqBaseActivity activity, KfjsqCommonDlg dialog,
                        AppMessageKfjsq appMessage, boolean finishOnFailure) {
        this.activity = activity;
        this.dialog = dialog;
        this.appMessage = appMessage;
        this.finishOnFailure = finishOnFailure;
    }

    @Override
    public void onCancel() {
        // The dismiss is skipped when the dialog is hidden or the activity is finishing or
        // destroyed, because such a window may no longer be attached. The logout steps below run
        // in every case.
        if (dialog.isShowing() && !activity.isDestroyed() && !activity.isFinishing()) {
            dialog.dismissWithAnimation();
        }
        appMessage.showProgress(activity);
        AppDataHelper.clearLoginData(activity);
        if (KfjsqApplication.vpnConnected) {
            V2rayUtils.INSTANCE.stopVService();
        }
        // The guest-login result code i is only logged. finishOnFailure decides whether the
        // calling activity stays on the back stack beneath the login screen.
        LoginManager.getInstance().guestLogin(activity.getApplicationContext(),true, new LoginManager.LoginCallback() {
            @Override
            public void onResult(int i, String s) {
                LogUtil2.log(activity.className,"-5 从新登录返回的数据 "+i+"msg="+s);
                appMessage.cancelProgress();
                activity.startActivity(new Intent(activity, LoginActivityNew.class));
                if (finishOnFailure) {
                    activity.finish();
                }
            }
        });
    }
}
