/*
 * Handler side of SubmitPasswordTask. It cancels progressMessage when it is set, then
 * NewPasswordResult.show brings back the login screen on status 1 or shows the message.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

/** Reports the result of InputKfjsqVerifyCodeActivity's new password. */
class SubmitPasswordHandlerCallback implements Handler.Callback {

    private final InputKfjsqVerifyCodeActivity activity;

    SubmitPasswordHandlerCallback(InputKfjsqVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // progressMessage may be null, so it is only cancelled when set.
        if (activity.progressMessage != null) {
            activity.progressMessage.cancelProgress();
        }
        NewPasswordResult.show(activity, msg);
        return true;
    }
}
