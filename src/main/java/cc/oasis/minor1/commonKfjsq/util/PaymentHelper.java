package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VerifyParams;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.db.VpnLineDbUtils;

import java.util.List;

/**
 * Pays a placed order in the VIP page and retries the user's payments that the server has not
 * confirmed yet. Both work in the background.
 */
public class PaymentHelper {

    private static final String TAG = "PaymentHelper";

    /** Message what for a paid order; obj is the purchase as JSON (with its "orderId"). */
    public static final int PAID = 1;

    /**
     * Asks the server to start paying the order through platform and hands the pay order to that
     * way's billing service. This build has none, so the order stays unpaid: the handler gets the
     * server's status and text when the server refused, 4097 without a reply, and otherwise 0 with
     * the pay-fail text.
     */
    public static void pay(final Context context, final String platform, final String goodsName,
                           final String orderCode, final long orderId, final Handler handler) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerData<PayOrder> payOrder = new ServerApi().createPayOrder(context, platform, orderCode,
                        orderId, goodsName, null);
                Message message = handler.obtainMessage();
                if (payOrder == null) {
                    message.what = 4097;
                } else if (payOrder.getStatus() != 1) {
                    message.what = payOrder.getStatus();
                    message.obj = payOrder.getMsg();
                } else {
                    Logger.d(TAG, "no billing service for " + platform + ", order " + orderCode + " stays unpaid");
                    message.what = 0;
                    message.obj = context.getString(R.string.pay_fail);
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends the user's payments that are kept on the phone for a later check to the server again.
     * Each one the server has answered (other than -5, try later) is no longer kept.
     */
    public static void loadLocalOrders(final Context context, final long userId) {
        if (userId <= 0) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                VpnLineDbUtils dbUtils = new VpnLineDbUtils(context, Constants.DB_PATH_FORMAT);
                List<VerifyParams> pending = dbUtils.getUserVerifyParams(userId);
                if (pending == null) {
                    return;
                }
                for (VerifyParams params : pending) {
                    ServerData<Object> reply = PaymentUtil.verifyWithServer(context, params);
                    if (reply != null && reply.getStatus() != -5) {
                        dbUtils.deleteVerifyFail(userId, params.getOrderId());
                    }
                }
            }
        });
    }
}
