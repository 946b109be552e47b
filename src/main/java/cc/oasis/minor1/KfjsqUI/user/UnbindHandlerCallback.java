package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

/** The result of an unbind: success reloads the bound accounts, a failure shows its message. */
class UnbindHandlerCallback implements Handler.Callback {

    private final KfjsqAccountActivity activity;

    UnbindHandlerCallback(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.refreshAccountInfo();
        } else {
            AccountResult.showFailure(activity, msg);
        }
        return true;
    }
}
