/*
 * Confirm hook of the logout dialog. Pressing sure calls requestAccountData, so the logout request
 * starts only after the user confirms; the dialog's string argument is ignored.
 */
package cc.oasis.minor1.KfjsqUI.user;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** Confirms the logout of KfjsqAccountActivity. */
class LogoutConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final KfjsqAccountActivity activity;

    LogoutConfirmListener(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSure(String str) {
        activity.requestAccountData();
    }
}
