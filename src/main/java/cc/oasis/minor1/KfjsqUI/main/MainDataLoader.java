package cc.oasis.minor1.KfjsqUI.main;

import android.content.Context;

import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;

/**
 * Loads again, for the user who just logged in, the data the main screen shows: the lines, the
 * subscription, the ad tag, the share message and the payment resources.
 */
public class MainDataLoader {

    public void load(Context context) {
        Context app = context.getApplicationContext();
        ServerApi api = new ServerApi();
        VpnLineManager.getInstance().requestLinesAsync(app);
        api.refreshSubscriptionAsync(app);
        api.refreshAdTag(app);
        api.refreshShareMsg(app);
        PaymentUtil.preloadResources(app);
    }
}
