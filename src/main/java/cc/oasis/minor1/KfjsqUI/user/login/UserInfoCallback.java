package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Handler;
import android.os.Message;

/**
 * Hears the refresh of the user's info that follows a login of LoginKfjsqActivity. The login
 * stands whatever the refresh answered: the screen finishes it.
 */
final class UserInfoCallback implements Handler.Callback {

    private final LoginKfjsqActivity activity;

    UserInfoCallback(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.onLoginSuccess();
        activity.handlePushPoint();
        activity.handleLoginResult(activity.loginType);
        return true;
    }
}
