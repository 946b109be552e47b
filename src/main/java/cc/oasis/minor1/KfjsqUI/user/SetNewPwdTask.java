/*
 * Calls resetPassword with the activity's userEmail, verifyCode and newPassword, then posts the
 * outcome to activity.handler for SetNewPwdHandlerCallback.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/** Sets SetNewKfjsqPwdActivity's new password on its email account with the code it was given. */
class SetNewPwdTask implements Runnable {

    private final SetNewKfjsqPwdActivity activity;

    SetNewPwdTask(SetNewKfjsqPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerData<Object> data = new ServerApi().resetPassword(activity.getApplicationContext(),
                activity.userEmail, 4, activity.verifyCode, activity.newPassword);
        Message msg = activity.handler.obtainMessage();
        // No reply gives what 4097 with a null obj, which NewPasswordResult shows as the
        // network-error text. Otherwise obj carries the server's message, even on success.
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.handler.sendMessage(msg);
    }
}
