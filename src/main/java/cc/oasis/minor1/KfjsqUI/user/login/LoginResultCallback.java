package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

/**
 * Hears LoginTask and SubmitLoginTask (what: the server status, 4097 when no reply came; obj: the
 * server message). On 1 or 119 the user's info is fetched, which finishes the login. On -1 (a
 * third-party account that no user has) a logged-in user gets it bound instead, once.
 */
final class LoginResultCallback implements Handler.Callback {

    private final LoginKfjsqActivity activity;

    LoginResultCallback(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.loginSubmitButton.setClickable(true);
        switch (msg.what) {
            case 119:
                activity.logSignUpEvent();
                // a new user logs in as on 1
            case 1:
                UserSession.getInstance().setLoginType(activity.getApplicationContext(), activity.loginType);
                activity.requestUserInfo();
                break;
            case -1:
                if (activity.loginType != 4 && !activity.stateFlag
                        && UserSession.getInstance().isLoggedIn(activity.getApplicationContext())) {
                    activity.stateFlag = true;
                    activity.handleLoginResult(4);
                    break;
                }
                // otherwise the server's message, as for any other status
            default:
                activity.messageHelper.cancelProgress();
                String text = (String) msg.obj;
                if (TextUtils.isEmpty(text)) {
                    text = activity.getString(msg.what == 4097 ? R.string.common_bad_net : R.string.common_bad_server);
                }
                ToastUtil.showBriefToastText(activity.getApplicationContext(), text);
                break;
        }
        return true;
    }
}
