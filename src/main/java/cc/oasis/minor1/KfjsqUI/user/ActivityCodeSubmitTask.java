package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.CouponList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;

import java.util.Map;

/**
 * Exchanges the activity code ("activeSn" of params) for its reward. The handler gets the server
 * status in what (4097 without a reply) and the reward (CouponList) or the server's message in obj.
 */
class ActivityCodeSubmitTask implements Runnable {

    private final KfjsqActivityCodeActivity activity;
    private final Map<String, Object> params;

    ActivityCodeSubmitTask(KfjsqActivityCodeActivity activity, Map<String, Object> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        ServerData<CouponList> data = new ServerApi().convertActiveCode(activity.getApplicationContext(),
                String.valueOf(params.get("activeSn")));
        Message msg = activity.handler.obtainMessage();
        if (data == null) {
            msg.what = 4097;
        } else {
            msg.what = data.getStatus();
            msg.obj = data.getStatus() == 1 ? data.getFields() : data.getMsg();
        }
        activity.handler.sendMessage(msg);
    }
}
