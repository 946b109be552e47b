package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Asks the server to mail the forgotten-password code to the address of InputKfjsqVerifyCodeActivity
 * again. The screen shows no captcha, so the request carries no captcha token.
 */
class SendCodeTask implements Runnable {

    private final InputKfjsqVerifyCodeActivity activity;

    SendCodeTask(InputKfjsqVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerData<Object> data = new ServerApi().forgetPassword(activity.getApplicationContext(),
                activity.userEmailName, null);
        Message msg = activity.sendCodeHandler.obtainMessage();
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.sendCodeHandler.sendMessage(msg);
    }
}
