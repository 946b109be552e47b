package cc.oasis.minor1.KfjsqUI.user.login;

import android.content.Context;
import android.os.Message;

import java.util.Map;

import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;

/**
 * Logs LoginKfjsqActivity's user in on a background thread: by email (loginType 4) with the
 * screen's account and password, else with the third-party account and its login type. A login
 * the server accepts (1, or 119 for a new user) is saved before loginResultHandler hears the status.
 */
final class LoginTask implements Runnable {

    private final LoginKfjsqActivity activity;

    LoginTask(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Context app = activity.getApplicationContext();
        boolean email = activity.loginType == 4;
        String password = email ? activity.loginPassword : "";
        Map<String, Object> params = AppDataHelper.buildRequestParams(app);
        params.put("account", email ? activity.loginAccount : activity.account);
        params.put("password", password);
        params.put("loginType", activity.loginType);
        ServerData<LoginInfo> data = new ServerApi().userLogin(app, params);
        if (data != null && (data.getStatus() == 1 || data.getStatus() == 119) && data.getFields() != null) {
            AppDataHelper.saveLoginInfo(app, data.getFields(), password);
        }
        Message msg = activity.loginResultHandler.obtainMessage();
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.loginResultHandler.sendMessage(msg);
    }
}
