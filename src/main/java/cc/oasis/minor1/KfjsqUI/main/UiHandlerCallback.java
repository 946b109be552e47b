package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/**
 * The end of TabMineFregment's share data request (ShareRequestTask): closes the progress; 100
 * (data kept) shares again, 200 (no data) says the network failed.
 */
class UiHandlerCallback implements Handler.Callback {
    static final int SHARE_DATA_READY = 100;
    static final int SHARE_DATA_FAILED = 200;

    private final TabMineFregment fragment;

    UiHandlerCallback(TabMineFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (fragment.progressHelper != null) {
            fragment.progressHelper.cancelProgress();
        }
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case SHARE_DATA_READY:
                fragment.share();
                break;
            case SHARE_DATA_FAILED:
                Logger.d(TabMineFregment.TAG, "share data request failed");
                ToastUtil.showBriefToastText(activity, activity.getString(R.string.common_bad_net));
                break;
            default:
                break;
        }
        return true;
    }
}
