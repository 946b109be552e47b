package cc.oasis.minor1.KfjsqUI.user;

import android.app.Activity;
import android.content.Context;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.user.login.LoginManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import java.util.Map;

/**
 * Logs the user of KfjsqAccountActivity out. When the server ends the session (status 1, 0 or -5)
 * the stored login is cleared, the device logs in again as a guest and the screen closes with
 * RESULT_OK; otherwise the failure shows and the user stays logged in.
 */
class AccountDataTask implements Runnable {

    private final KfjsqAccountActivity activity;

    AccountDataTask(KfjsqAccountActivity activity, Map<String, Object> params) {
        // params holds the caller's userId and token, which ServerApi.logout sends itself.
        this.activity = activity;
    }

    @Override
    public void run() {
        final ServerData<Object> data = new ServerApi().logout(activity.getApplicationContext());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = data == null ? 4097 : data.getStatus();
                if (status == 1 || status == 0 || status == -5) {
                    loggedOut();
                } else {
                    activity.progressMessage.cancelProgress();
                    ToastUtil.showBriefToastText(activity.getApplicationContext(), data == null
                            ? activity.getString(R.string.common_bad_net) : data.getMsg());
                }
            }
        });
    }

    private void loggedOut() {
        final Context app = activity.getApplicationContext();
        AppDataHelper.clearLoginData(app);
        VpnUtils.clearVpnState();
        LoginManager.getInstance().guestLogin(app, true, new LoginManager.LoginCallback() {
            @Override
            public void onResult(int code, String desc) {
                UserSession.getInstance().setAccountList(app, null);
                UserSession.getInstance().setLoginState(app, code == 1 || code == 119 ? 1 : 0);
                activity.progressMessage.cancelProgress();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }
}
