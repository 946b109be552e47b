/*
 * Same flow as SetNewPwdTask, but for InputKfjsqVerifyCodeActivity: resetPassword gets
 * userEmailName, the mailed code and the new password, and the outcome goes to submitHandler.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/** Sets the new password of InputKfjsqVerifyCodeActivity's email account with the mailed code. */
class SubmitPasswordTask implements Runnable {

    private final InputKfjsqVerifyCodeActivity activity;

    SubmitPasswordTask(InputKfjsqVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerData<Object> data = new ServerApi().resetPassword(activity.getApplicationContext(),
                activity.userEmailName, 4, activity.verifyCode, activity.newPassword);
        Message msg = activity.submitHandler.obtainMessage();
        // No reply gives what 4097 and a null obj. Otherwise obj is the server's message, even
        // when the status is 1.
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.submitHandler.sendMessage(msg);
    }
}
