/*
 * Handler side of RefreshAccountTask: on status 1 it replaces boundList and redraws through
 * initData; otherwise AccountResult.showFailure reports the error.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.Bound;

import java.util.List;

/** Shows the bound accounts that RefreshAccountTask loaded; an empty reply keeps the list shown. */
class BindHandlerCallback implements Handler.Callback {

    private final KfjsqAccountActivity activity;

    BindHandlerCallback(KfjsqAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        activity.progressMessage.cancelProgress();
        if (msg.what == 1) {
            // RefreshAccountTask sends a null obj for an empty list. That skips the clear, so the
            // old entries stay, while initData still runs.
            if (msg.obj != null) {
                activity.boundList.clear();
                activity.boundList.addAll((List<Bound>) msg.obj);
            }
            activity.initData();
        } else {
            AccountResult.showFailure(activity, msg);
        }
        return true;
    }
}
