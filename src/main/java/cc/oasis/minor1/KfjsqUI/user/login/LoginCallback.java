package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Hears the end of an email login of LoginKfjsqActivity (what: the server status, 4097 when no
 * reply came; obj: the server message). Status 1, or 119 for a new user, logs in; any other status
 * shows the server's message.
 */
final class LoginCallback implements Handler.Callback {

    private final LoginKfjsqActivity activity;

    LoginCallback(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.loginSubmitButton.setClickable(true);
        if (msg.what == 1 || msg.what == 119) {
            if (msg.what == 119) {
                activity.logSignUpEvent();
            }
            activity.onLoginSuccess();
            activity.handlePushPoint();
            activity.handleLoginResult(4);
        } else {
            activity.messageHelper.cancelProgress();
            String text = (String) msg.obj;
            if (TextUtils.isEmpty(text)) {
                text = activity.getString(msg.what == 4097 ? R.string.common_bad_net : R.string.common_bad_server);
            }
            ToastUtil.showBriefToastText(activity.getApplicationContext(), text);
        }
        return true;
    }
}
