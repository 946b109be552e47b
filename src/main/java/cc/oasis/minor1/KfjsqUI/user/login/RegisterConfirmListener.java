package cc.oasis.minor1.KfjsqUI.user.login;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** The user accepts the logout warning before registering: the registration goes ahead. */
final class RegisterConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final LoginKfjsqActivity activity;

    RegisterConfirmListener(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSure(String str) {
        activity.messageHelper.showProgress(activity);
        activity.performRegister(activity.registerAccount, activity.registerPassword);
    }
}
