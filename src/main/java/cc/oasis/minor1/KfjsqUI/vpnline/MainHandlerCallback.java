package cc.oasis.minor1.KfjsqUI.vpnline;

import android.os.Handler;
import android.os.Message;

/**
 * Receives VpnLineManager's ping messages for SelectKfjsqServiceActivity2 and redraws the rows,
 * so the signal icons follow the measures.
 */
class MainHandlerCallback implements Handler.Callback {

    private final SelectKfjsqServiceActivity2 activity;

    MainHandlerCallback(SelectKfjsqServiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == VpnLineManager.MSG_PING_UPDATE || msg.what == VpnLineManager.MSG_PING_FINISHED) {
            if (activity.lineAdapter != null) {
                activity.lineAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }
}
