package cc.oasis.minor1.KfjsqUI.vpnline;

import android.os.Handler;
import android.os.Message;

/** VpnLineManager's ping messages for KfjsqVpnLineFragment: the rows are redrawn with the new signals. */
class StatusCallback implements Handler.Callback {

    private final KfjsqVpnLineFragment fragment;

    StatusCallback(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == VpnLineManager.MSG_PING_UPDATE || msg.what == VpnLineManager.MSG_PING_FINISHED) {
            fragment.notifyAdapter();
            return true;
        }
        return false;
    }
}
