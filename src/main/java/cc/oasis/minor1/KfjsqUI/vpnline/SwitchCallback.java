package cc.oasis.minor1.KfjsqUI.vpnline;

import android.os.Handler;
import android.os.Message;

/** 259 from SwitchRunnable: the switch is done, so KfjsqVpnLineFragment's progress dialog goes. */
class SwitchCallback implements Handler.Callback {

    private final KfjsqVpnLineFragment fragment;

    SwitchCallback(KfjsqVpnLineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 259) {
            fragment.msgHelper.cancelProgress();
            return true;
        }
        return false;
    }
}
