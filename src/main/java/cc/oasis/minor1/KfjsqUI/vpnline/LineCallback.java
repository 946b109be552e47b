package cc.oasis.minor1.KfjsqUI.vpnline;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 258: KfjsqVpnLineFragment stored the picked line, so its screen closes with RESULT_OK (opened
 * from the notification, it has Home connect first).
 */
class LineCallback implements Handler.Callback {

    private final KfjsqVpnLineFragment fragment;

    LineCallback(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 258 || fragment.activity == null) {
            return false;
        }
        fragment.activity.setResult(Activity.RESULT_OK);
        fragment.handleNotifyIntent();
        fragment.activity.finish();
        return true;
    }
}
