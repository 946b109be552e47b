package cc.oasis.minor1.KfjsqUI.user;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/**
 * Confirms the notice that the last platform cannot be unbound while no email is bound: goes on to
 * bind an email, as a tap on the email item does.
 */
class UnbindConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final KfjsqAccountActivity activity;

    UnbindConfirmListener(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSure(String str) {
        activity.onClick(activity.emailItem);
    }
}
