package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
import android.os.Message;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/** A failed account request (server status in what, 4097 without a reply, message in obj). */
final class AccountResult {

    private AccountResult() {
    }

    static void showFailure(Activity activity, Message msg) {
        ToastUtil.showBriefToastText(activity.getApplicationContext(),
                msg.what == 4097 ? activity.getString(R.string.common_bad_net) : (String) msg.obj);
    }
}
