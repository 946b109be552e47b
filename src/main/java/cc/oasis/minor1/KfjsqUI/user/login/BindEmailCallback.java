package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.R;
import cc.oasis.minor1.bind.BindApi;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Hears the change of the account's email (what: the server status, 4097 when no reply came; obj:
 * the server message; arg1: the bound account type). A change is reported for the account type,
 * and on success the bound accounts are reloaded.
 */
final class BindEmailCallback implements Handler.Callback {

    private final LoginKfjsqActivity activity;

    BindEmailCallback(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        activity.messageHelper.cancelProgress();
        String text = (String) msg.obj;
        AnalyticsTracker.trackAccountBind(activity.getApplicationContext(), msg.arg1, msg.what == 1 ? 1 : 0, text);
        if (msg.what == 1) {
            new BindApi().refreshAccount(activity.getApplicationContext());
        } else if (TextUtils.isEmpty(text)) {
            text = activity.getString(msg.what == 4097 ? R.string.common_bad_net : R.string.common_bad_server);
        }
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.showBriefToastText(activity.getApplicationContext(), text);
        }
        return true;
    }
}
