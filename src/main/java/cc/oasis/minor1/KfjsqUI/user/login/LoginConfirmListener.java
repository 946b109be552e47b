package cc.oasis.minor1.KfjsqUI.user.login;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** The user accepts the logout warning before an email login: the login goes ahead. */
final class LoginConfirmListener implements KfjsqCommonDlg.onSureClickListener {

    private final LoginKfjsqActivity activity;

    LoginConfirmListener(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSure(String str) {
        activity.beginLoginTask();
    }
}
