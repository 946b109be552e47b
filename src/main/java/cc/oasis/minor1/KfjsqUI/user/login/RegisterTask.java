package cc.oasis.minor1.KfjsqUI.user.login;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Registers email with pwd on a background thread: the current (guest) user binds the email with
 * that password. registerHandler hears the status (4097 when no reply came) and the message.
 */
final class RegisterTask implements Runnable {

    private final LoginKfjsqActivity activity;
    private final String email;
    private final String pwd;

    RegisterTask(LoginKfjsqActivity activity, String email, String pwd) {
        this.activity = activity;
        this.email = email;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        ServerData<Object> data = new ServerApi().bindEmail(activity.getApplicationContext(), null, "111111", email, pwd);
        Message msg = activity.registerHandler.obtainMessage();
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.registerHandler.sendMessage(msg);
    }
}
