/*
 * Handles the four UMAuthListener callbacks for KfjsqAccountActivity. onStart shows the shared
 * progress, and onComplete, onError and onCancel each cancel it before doing anything else. Only
 * onComplete goes on toward a bind, by passing the platform id, the platform type from
 * AppDataHelper and the "name" value to KfjsqAccountActivity.access$6100.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.text.TextUtils;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The platform authorization before a bind: the platform's id (QQ and WeChat "unionid", the
 * others "uid") and "name" are bound to the user; a failure shows, a cancel just ends.
 */
class AuthListenerImpl implements UMAuthListener {

    private static final String TAG = "KfjsqAccountActivity";

    private final KfjsqAccountActivity activity;

    AuthListenerImpl(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        activity.progressMessage.showProgress(activity);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        activity.progressMessage.cancelProgress();
        String id = data.get(platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN ? "unionid" : "uid");
        // A missing or empty id ends here with no request and no message.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        KfjsqAccountActivity.access$6100(activity, id, AppDataHelper.getShareMediaType(platform), data.get("name"));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        activity.progressMessage.cancelProgress();
        LogUtil2.log(TAG, platform + " authorization failed: " + t);
        // WeChat failures show a fixed string. Other platforms show the throwable's message, or
        // empty text when no throwable is given.
        ToastUtil.showBriefToastText(activity.getApplicationContext(), platform == SHARE_MEDIA.WEIXIN
                ? activity.getString(R.string.user_auth_err_we_chat) : String.valueOf(t == null ? "" : t.getMessage()));
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        activity.progressMessage.cancelProgress();
    }
}
