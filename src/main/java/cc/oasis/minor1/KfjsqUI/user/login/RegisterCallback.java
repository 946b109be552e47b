package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Hears RegisterTask (what: the server status, 4097 when no reply came; obj: the server message).
 * A registered email is logged in with at once; a later submit of the register tab then only logs
 * in (registerState 1).
 */
final class RegisterCallback implements Handler.Callback {

    private final LoginKfjsqActivity activity;

    RegisterCallback(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.registerState = 1;
            activity.logSignUpEvent();
            activity.loginType = 4;
            activity.loginAccount = activity.registerAccount;
            activity.loginPassword = activity.registerPassword;
            activity.beginLoginTask();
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
