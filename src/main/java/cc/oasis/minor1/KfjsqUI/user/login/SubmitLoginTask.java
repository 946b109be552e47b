/*
 * Sends a bind of a third-party account to the server from a background thread. The outcome goes
 * to the login screen's loginResultHandler as a Message: what carries the status and obj the
 * server's message.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Binds the third-party account in param ("account", "loginType", "nickname") to the logged-in
 * user on a background thread; loginResultHandler hears the status (4097 when no reply came).
 */
final class SubmitLoginTask implements Runnable {

    private final LoginKfjsqActivity activity;
    private final Map<String, Object> param;

    SubmitLoginTask(LoginKfjsqActivity activity, Map<String, Object> param) {
        this.activity = activity;
        this.param = param;
    }

    @Override
    public void run() {
        Context app = activity.getApplicationContext();
        // loginType is accepted as any Number, so an Integer or a Long both work; any other value,
        // including a missing key, is sent as 0.
        Object loginType = param.get("loginType");
        // A missing nickname is passed on as null rather than turned into text by String.valueOf.
        Object nickname = param.get("nickname");
        ServerData<Object> data = new ServerApi().bindAccount(app, String.valueOf(param.get("account")),
                loginType instanceof Number ? ((Number) loginType).intValue() : 0,
                nickname == null ? null : String.valueOf(nickname), null, null);
        Message msg = activity.loginResultHandler.obtainMessage();
        // A null reply means no answer came; it is reported as 4097, which LoginResultCallback
        // shows as a network error rather than a server error.
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.loginResultHandler.sendMessage(msg);
    }
}
