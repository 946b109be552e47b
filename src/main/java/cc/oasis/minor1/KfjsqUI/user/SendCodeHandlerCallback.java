/*
 * Handler side of SendCodeTask. It cancels the progress when one exists; then status 1 starts a
 * fresh countdown on the retrieve button, and any other status shows a toast.
 */
package cc.oasis.minor1.KfjsqUI.user;

import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.CountDownHelper;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

/** On a sent code the retrieve button counts down again; otherwise the server's message shows. */
class SendCodeHandlerCallback implements Handler.Callback {

    private final InputKfjsqVerifyCodeActivity activity;

    SendCodeHandlerCallback(InputKfjsqVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (activity.progressMessage != null) {
            activity.progressMessage.cancelProgress();
        }
        if (msg.what == 1) {
            // A new CountDownHelper is made for each sent code and bound to both the retrieve
            // button and the code input. Both of its texts are set to the retry string.
            CountDownHelper countDownHelper = CountDownHelper.create(activity);
            countDownHelper.bind(activity.retrieveCodeButton, activity.verifyCodeInput);
            countDownHelper.setTexts(activity.getString(R.string.common_retry), activity.getString(R.string.common_retry));
            countDownHelper.start();
        } else {
            // 4097 means no reply came, so the generic network text shows instead of the null obj.
            ToastUtil.showBriefToastText(activity.getApplicationContext(),
                    msg.what == 4097 ? activity.getString(R.string.common_bad_net) : (String) msg.obj);
        }
        return true;
    }
}
