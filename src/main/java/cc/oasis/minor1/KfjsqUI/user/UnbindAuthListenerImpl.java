/*
 * Logs how the social SDK's removal of a platform's authorization ended: completed, failed with
 * its throwable, or cancelled. The listener keeps no state and changes nothing on screen, so
 * nothing else depends on which callback arrives.
 */
package cc.oasis.minor1.KfjsqUI.user;

import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** The removal of a platform's local authorization, which nothing waits for: only logged. */
class UnbindAuthListenerImpl implements UMAuthListener {

    /**
     * Uses the account screen's tag, so these lines appear alongside that screen's other log
     * output.
     */
    private static final String TAG = "KfjsqAccountActivity";

    UnbindAuthListenerImpl(KfjsqAccountActivity activity) {
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        LogUtil2.log(TAG, platform + " authorization removed");
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        LogUtil2.log(TAG, platform + " authorization not removed: " + t);
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        LogUtil2.log(TAG, platform + " authorization removal cancelled");
    }
}
