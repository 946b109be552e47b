package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * The end of a password reset (server status in what, its message in obj, 4097 without a reply):
 * on success the login screen comes back on top, otherwise the message shows.
 */
final class NewPasswordResult {

    private NewPasswordResult() {
    }

    static void show(Activity activity, Message msg) {
        if (msg.what == 1) {
            ToastUtil.showLongToastText(activity.getApplicationContext(),
                    activity.getString(R.string.user_set_new_pwd_set_success));
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivityNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ToastUtil.showBriefToastText(activity.getApplicationContext(),
                    msg.what == 4097 ? activity.getString(R.string.common_bad_net) : (String) msg.obj);
        }
    }
}
