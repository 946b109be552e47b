/*
 * Drives the third-party part of the login screen: onStart shows progress, and each of onComplete,
 * onError and onCancel takes it down again. onComplete takes the account id and nickname from the
 * SDK's data map and stores them with the login type on the activity. It then clears stateFlag and
 * calls beginLoginTask; onError only picks a toast.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.text.TextUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * Hears a QQ, WeChat or Facebook authorization of LoginKfjsqActivity. The platform's account
 * (QQ and WeChat: the union id; others: the uid) and nickname are logged in with; a failed
 * authorization is shown, a cancelled one only ends the progress.
 */
final class ThirdPartyAuthListener implements UMAuthListener {

    private static final String TAG = "ThirdPartyAuthListener";

    private final LoginKfjsqActivity activity;

    ThirdPartyAuthListener(LoginKfjsqActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        activity.messageHelper.showProgress(activity);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        activity.messageHelper.cancelProgress();
        String accountId = null;
        if (data != null) {
            // QQ and WeChat supply the account under "unionid", every other platform under "uid".
            // A reply without that key gives null, which the check below treats as a failed login.
            accountId = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN ? data.get("unionid") : data.get("uid");
        }
        if (TextUtils.isEmpty(accountId)) {
            ToastUtil.showBriefToastRes(activity.getApplicationContext(), R.string.user_login_fail);
            return;
        }
        activity.account = accountId;
        activity.nickname = data.get("name");
        activity.loginType = AppDataHelper.getShareMediaType(platform);
        // Clearing stateFlag lets a -1 reply to this new login turn once more into a single bind
        // attempt in LoginResultCallback.
        activity.stateFlag = false;
        activity.beginLoginTask();
    }

    @Override
    public void onError(final SHARE_MEDIA platform, int action, final Throwable t) {
        activity.messageHelper.cancelProgress();
        Logger.debug(TAG, platform + " authorization failed: " + t);
        // The toast is posted through runOnUiThread, which runs it at once if the callback is
        // already on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A WeChat error whose message contains "2008" gets its own text. The throwable or
                // its message may be null, hence the null checks before contains.
                if (platform == SHARE_MEDIA.WEIXIN && t != null && t.getMessage() != null && t.getMessage().contains("2008")) {
                    ToastUtil.showBriefToastRes(activity.getApplicationContext(), R.string.user_auth_err_we_chat);
                } else {
                    ToastUtil.showBriefToastRes(activity.getApplicationContext(), R.string.user_login_fail);
                }
            }
        });
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        activity.messageHelper.cancelProgress();
    }
}
