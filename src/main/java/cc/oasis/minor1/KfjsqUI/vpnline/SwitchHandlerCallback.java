package cc.oasis.minor1.KfjsqUI.vpnline;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 258: the picked line is stored, so SelectKfjsqServiceActivity2 closes with RESULT_OK and Home
 * connects to it. 259: ServerSwitchTask is done, so its progress dialog goes.
 */
class SwitchHandlerCallback implements Handler.Callback {

    private final SelectKfjsqServiceActivity2 activity;

    SwitchHandlerCallback(SelectKfjsqServiceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 258) {
            activity.setResult(Activity.RESULT_OK);
            activity.startMainVpn();
            activity.finish();
            return true;
        }
        if (msg.what == 259) {
            activity.progress.cancelProgress();
            return true;
        }
        return false;
    }
}
