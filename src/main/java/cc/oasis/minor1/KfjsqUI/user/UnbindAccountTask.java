/*
 * Sends the unbind request with the values from params and forwards the server status in what and
 * its message in obj to unbindHandler. When no reply comes, what is 4097 and obj stays null.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

import java.util.Map;

/** Unbinds "account" of "loginType" (from params) from the user; unbindHandler gets the result. */
class UnbindAccountTask implements Runnable {

    private final KfjsqAccountActivity activity;
    private final Map<String, Object> params;

    UnbindAccountTask(KfjsqAccountActivity activity, Map<String, Object> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        // account goes through String.valueOf, so a missing key sends the text "null". loginType
        // is cast to Integer, so it must be stored as an Integer or the cast throws
        // ClassCastException.
        ServerData<Object> data = new ServerApi().unbindPlatform(activity.getApplicationContext(),
                String.valueOf(params.get("account")), (Integer) params.get("loginType"));
        Message msg = activity.unbindHandler.obtainMessage();
        msg.what = data == null ? 4097 : data.getStatus();
        msg.obj = data == null ? null : data.getMsg();
        activity.unbindHandler.sendMessage(msg);
    }
}
