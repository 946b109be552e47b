package cc.oasis.minor1.KfjsqUI.user;

import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.BindList;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.UserSession;

/**
 * Loads the accounts bound to the user for KfjsqAccountActivity. A non-empty list is saved in
 * UserSession and handed to bindHandler in obj; otherwise obj holds the server's message.
 */
class RefreshAccountTask implements Runnable {

    private final KfjsqAccountActivity activity;

    RefreshAccountTask(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ServerData<BindList> data = new ServerApi().getBoundList(activity.getApplicationContext());
        Message msg = activity.bindHandler.obtainMessage();
        if (data == null) {
            msg.what = 4097;
        } else {
            msg.what = data.getStatus();
            msg.obj = data.getMsg();
            if (data.getStatus() == 1) {
                BindList list = data.getFields();
                msg.obj = null;
                if (list != null && list.getBound() != null && list.getBound().size() > 0) {
                    UserSession.getInstance().setAccountList(activity.getApplicationContext(), list.getBound());
                    msg.obj = list.getBound();
                }
            }
        }
        activity.bindHandler.sendMessage(msg);
    }
}
