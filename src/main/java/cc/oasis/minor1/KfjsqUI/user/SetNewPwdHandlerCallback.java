/*
 * Handler side of SetNewPwdTask. It cancels the progress when one exists and leaves the outcome to
 * NewPasswordResult.show, which brings back the login screen on status 1.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

/** Reports the result of SetNewKfjsqPwdActivity's new password. */
class SetNewPwdHandlerCallback implements Handler.Callback {

    private final SetNewKfjsqPwdActivity activity;

    SetNewPwdHandlerCallback(SetNewKfjsqPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // appMessage may be null, so the cancel is skipped in that case.
        if (activity.appMessage != null) {
            activity.appMessage.cancelProgress();
        }
        NewPasswordResult.show(activity, msg);
        return true;
    }
}
