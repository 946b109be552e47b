package cc.oasis.minor1.KfjsqUI.user.login;

import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

/** The user declines the logout warning: no login, and the login button works again. */
final class LoginCancelListener implements KfjsqCommonDlg.onCancelClickListener {

    private final LoginKfjsqActivity activity;

    LoginCancelListener(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.loginSubmitButton.setClickable(true);
    }
}
