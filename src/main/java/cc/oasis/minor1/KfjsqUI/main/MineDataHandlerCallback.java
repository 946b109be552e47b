package cc.oasis.minor1.KfjsqUI.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.KfjsqBaseActivity;

/**
 * The answer to TabMineFregment's data request (the server status): 1 draws the refreshed
 * account; -5 and -12 show their server message. Ends the request either way.
 */
class MineDataHandlerCallback implements Handler.Callback {
    private final TabMineFregment fragment;

    MineDataHandlerCallback(TabMineFregment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        fragment.isRequesting = false;
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        switch (msg.what) {
            case 1:
                fragment.initLoginState();
                break;
            case -5:
            case -12:
                if (activity instanceof KfjsqBaseActivity) {
                    ((KfjsqBaseActivity) activity).showServerStatusError(msg.what);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
