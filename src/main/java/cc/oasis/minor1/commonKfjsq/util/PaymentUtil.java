/*
 * Drives the payment flow against the app server and reports results to a UI Handler as Message
 * codes. fetchPayOrderAsync creates an order off the main thread. processPayment then verifies the
 * payment, sends a Firebase purchase event on status 1, and through savePendingOrder stores the
 * order in the local database when there was no reply or the status was -5. verifyOrderAsync later
 * reloads that record and verifies it through verifyWithServer, which rebuilds VerifyData per
 * platform. savePendingOrder and verifyWithServer must stay in step, because what one encodes into
 * the paypalId field the other decodes.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.PayDynData;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.PayResource;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.KfjsqEntity.VerifyParams;

import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.db.VpnLineDbUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PaymentUtil {

    private static final String TAG = "t";

    /**
     * 开启异步线程创建支付订单
     */
    public static void fetchPayOrderAsync(final Context context, final String goodsId, final String category, final String goodsCode, final String couponCode, final long goodsDuration, final Handler handler) {
        // The server call runs on a background thread, and the result reaches the UI through the
        // Handler's own thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                ServerData<PayOrder> serverData = serverApi.createPayOrder(context, goodsId, couponCode, goodsDuration, category, goodsCode);
                Message message = handler.obtainMessage();
                // Sends 1 with the PayOrder, with goodsCode copied onto it. Sends 258 when the
                // status is 1 but fields are missing. For any other status it sends that status
                // with the server's message, and 257 when there is no reply at all.
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        if (serverData.getFields() != null) {
                            message.what = 1;
                            serverData.getFields().setGoodsCode(goodsCode);
                            message.obj = serverData.getFields();
                        } else {
                            message.what = 258;
                        }
                    } else {
                        message.what = serverData.getStatus();
                        message.obj = serverData.getMsg();//错误信息发给ui页面
                    }
                } else {
                    message.what = 257;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 与我们服务器进行支付验证
     */
    public static void processPayment(final Context ctx, final VerifyData verifyData, final OrderFields orderFields, final String payPlatform, final Handler handler, final String category, final double salePrice, final String priceSymbol, final long couponId) {
        // Unlike fetchPayOrderAsync, the verify call here runs on the calling thread.
        ServerApi serverApi = new ServerApi();
        //向我们服务器进行支付验证
        Context context = ctx;
        ServerData<Object> serverData = serverApi.verifyPayment(context, verifyData, payPlatform, orderFields.getOrderId(), orderFields.getOrderCode());
        //如果handler不为空，给我们ui层一个返回信息
        if (handler != null) {
            Message message = handler.obtainMessage();
            // With a reply, what carries the server status and obj carries its message; 257 marks
            // no reply. The purchase event passes an empty coupon string when couponId is 0 or
            // less.
            if (serverData != null) {
                message.what = serverData.getStatus();
                message.obj = serverData.getMsg();
                //验证成功时上报购买事件
                if (serverData.getStatus() == 1) {
                    // 一次性商品，可以每次验证都上报
                    AnalyticsTracker.trackPurchase(FirebaseAnalytics.getInstance(ctx), salePrice, priceSymbol, payPlatform, orderFields.getOrderCode(), couponId > 0 ? String.valueOf(couponId) : "");
                }
            } else {
                message.what = 257;
            }
            // The pending-order step that follows runs whether or not a handler was given, and it
            // decides for itself whether to store anything.
            handler.sendMessage(message);//把验证结果发给UI界面进行处理
        }
        //验证失败时把订单存入数据库，稍后重新验证
        savePendingOrder(ctx, verifyData, orderFields, payPlatform, category, salePrice, priceSymbol, serverData);
    }

    /**
     * 预加载用于充值界面的数据
     */
    public static void preloadResources(final Context context) {
        // Fire-and-forget. Pay resources are cached through AppDataHelper only when the status is
        // 1 and fields exist; any failure is dropped silently.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi serverApi = new ServerApi();
                //从服务器得到payResource
                ServerData<PayResource> serverData = serverApi.getPayResource(context);
                if (serverData != null && serverData.getStatus() == 1)//成功得到resource
                {
                    if (serverData.getFields() != null) {
                        //缓存得到的payResource
                        AppDataHelper.savePayResource(context, serverData.getFields());
                    }
                }
            }
        });
    }

    /**
     * 充值成功后上报用户行为到友盟
     */
    public static void reportPaymentSuccess(Context context, String orderCode, String item, String price) {
        // Builds the Umeng "__finish_payment" event, with the user id, order code, item and amount
        // as string attributes.
        Map<String, String> payResult = new HashMap<String, String>();
        payResult.put("userid", String.valueOf(UserSession.getInstance().getUserId(context)));
        payResult.put("orderid", orderCode);
        payResult.put("item", item);
        payResult.put("amount", price);
        LogUtil2.debug(TAG, "支付成功，向友盟上报支付结果：" + payResult.toString());
        MobclickAgent.onEvent(context, "__finish_payment", payResult);
    }

    /**
     * Rebuilds the VerifyData that processPayment would have sent, starting from a stored
     * VerifyParams record, then calls verifyPayment on the calling thread. Edition is always
     * INTERNATIONAL, and sign is copied for every platform.
     */
    public static ServerData<Object> verifyWithServer(Context context, VerifyParams verifyParams) {

        //获得当前用户pay订单时候得到的各种参数
        VerifyData verifyData = new VerifyData();
        verifyData.setSign(verifyParams.getSign());
        verifyData.setEdition("INTERNATIONAL");
        String extPayInfo = verifyParams.getVerification();

        // For PayPal, the paypalId field holds encoded PayDynData JSON, and the real PayPal id is
        // read from inside it. That id stays unset if decoding or parsing gives nothing.
        if ("PAYPAL".equalsIgnoreCase(verifyParams.getPayPlatform())) {
            String orderJson = null;
            PayDynData orderData = null;
            String pId = verifyParams.getPaypalId();
            if (!TextUtils.isEmpty(pId)) {
                orderJson = VpnUtils.decode(pId, false);
                if (!TextUtils.isEmpty(orderJson)) {
                    orderData = JsonUtil.fromJsonToObject(orderJson, PayDynData.class);
                }
            }
            if (orderData != null) {
                verifyData.setPaypalId(orderData.getPayPalId());
            }
        } else if ("ALIPAY".equalsIgnoreCase(verifyParams.getPayPlatform())) {
            // Alipay keeps its verification data as JSON text in the verification field, and it is
            // turned back into a string map here.
            if (!TextUtils.isEmpty(extPayInfo)) {
                verifyData.setVerification(JsonUtil.jsonToStringMap(extPayInfo));
            }
        } else if ("GOOGLE".equalsIgnoreCase(verifyParams.getPayPlatform()) || "STRIPE".equalsIgnoreCase(verifyParams.getPayPlatform())) {
            String largeExtData = null;
            PayDynData payDynData = null;
            String pId = verifyParams.getPaypalId();
            if (!TextUtils.isEmpty(pId)) {
                largeExtData = VpnUtils.decode(pId, false);
                if (!TextUtils.isEmpty(largeExtData)) {
                    payDynData = JsonUtil.fromJsonToObject(largeExtData, PayDynData.class);
                }
            }
            // Google falls back to the stored sign and verification as its signature and signData
            // when the packed data cannot be read. Stripe has no such fallback and then sends only
            // sign and edition.
            if ("GOOGLE".equalsIgnoreCase(verifyParams.getPayPlatform())) {
                if (payDynData != null) {
                    verifyData.setPayAccount(payDynData.getPayAccount());
                    verifyData.setSignData(payDynData.getSignData());
                    verifyData.setSignature(payDynData.getSignature());
                } else {
                    verifyData.setSignature(verifyParams.getSign());
                    verifyData.setSignData(verifyParams.getVerification());
                }
            } else if ("STRIPE".equalsIgnoreCase(verifyParams.getPayPlatform())) {
                if (payDynData != null) {
                    verifyData.setId(payDynData.getId());//transaction id
                    verifyData.setClientSecret(payDynData.getClientSecret());
                    verifyData.setPayAccount(payDynData.getPayAccount());
                }
            }
        }

        ServerApi serverApi = new ServerApi();
        ServerData<Object> serverData = serverApi.verifyPayment(context, verifyData, verifyParams.getPayPlatform(), verifyParams.getOrderId(), verifyParams.getOrderCode());

        return serverData;
    }

    /**
     * 保存待验证的支付，后面会轮询进行验证
     */
    private static void savePendingOrder(Context ctx, final VerifyData verifyData, final OrderFields orderFields, final String payPlatform, final String category, final double salePrice, final String priceSymbol, final ServerData<Object> serverData) {
        // Stores the order only when there was no reply or the status is -5. Any other status,
        // success or failure, is treated as final, and nothing is kept. Orders of users without an
        // id (0 or less) are not stored either.
        if (serverData == null || serverData.getStatus() == -5) {
            long userId = UserSession.getInstance().getUserId(ctx);
            if (userId <= 0) {
                // 如果没有登录，则不保存
                return;
            }
            VerifyParams verifyParams = new VerifyParams();
            verifyParams.setUserId(userId);
            verifyParams.setOrderId(orderFields.getOrderId());
            verifyParams.setOrderCode(orderFields.getOrderCode());
            verifyParams.setPayPlatform(payPlatform);
            verifyParams.setSign(verifyData.getSign());
            verifyParams.setCategory(category);

            // Price, currency and coupon are kept for every platform, so that
            // reportPurchaseAnalytics can still send the purchase event after a later
            // verification.
            PayDynData payDynData = new PayDynData();
            payDynData.setSalePrice(salePrice);
            payDynData.setCurrency(priceSymbol);
            payDynData.setCouponId(orderFields.getCouponId());
            payDynData.setPayPalId(verifyData.getPaypalId());
            // These fields mirror what verifyWithServer reads back. Alipay's map goes into
            // verification as JSON rather than into PayDynData.
            if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
                payDynData.setSignature(verifyData.getSignature());
                payDynData.setSignData(verifyData.getSignData());
                payDynData.setPayAccount(verifyData.getPayAccount());
            } else if ("ALIPAY".equalsIgnoreCase(payPlatform)) {
                Map<String, String> aliPayData = verifyData.getVerification();
                if (aliPayData != null) {
                    verifyParams.setVerification(JsonUtil.mapToJsonObject(aliPayData));
                }
            } else if ("STRIPE".equalsIgnoreCase(payPlatform)) {
                payDynData.setId(verifyData.getId());
                payDynData.setClientSecret(verifyData.getClientSecret());
                payDynData.setPayAccount(verifyData.getPayAccount());
            }
            // 存储大字段
            verifyParams.setPaypalId(VpnUtils.encode(JsonUtil.toJson2(payDynData), false));

            //存完所有东西后把这个数据存入到数据库中
            VpnLineDbUtils dbUtils = new VpnLineDbUtils(ctx, Constants.DB_PATH_FORMAT);
            // Saved under the same Constants.DB_PATH_FORMAT path that verifyOrderAsync reads from.
            dbUtils.saveVerifyParams(verifyParams);
        }
    }

    /**
     * 开启异步线程验证未处理的支付
     */
    public static void verifyOrderAsync(final Context context, final long userId, final long orderId, final Handler handler) {
        // Without a handler nothing runs at all. A missing context or a non-positive id answers
        // 12291 at once.
        if (handler == null) {
            return;
        }
        if (context != null && userId > 0 && orderId > 0) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    Message message = handler.obtainMessage();
                    VpnLineDbUtils dbUtils = new VpnLineDbUtils(context, Constants.DB_PATH_FORMAT);
                    VerifyParams verifyParams = dbUtils.getVerifyParams(context, userId, orderId);
                    // Sends 12289 when no stored record matches this user and order. Sends 12290
                    // when the server replied with any status other than -5; the record is then
                    // reported and deleted. Sends 12291 when there was no reply or -5 again, which
                    // keeps the record for a later try.
                    if (verifyParams != null) {
                        ServerData<Object> serverData = PaymentUtil.verifyWithServer(context, verifyParams);
                        if (serverData != null && serverData.getStatus() != -5) {
                            PaymentUtil.reportPurchaseAnalytics(context, verifyParams);
                            // 删除数据库数据
                            dbUtils.deleteVerifyFail(userId, verifyParams.getOrderId());
                            message.what = 12290;
                        } else {
                            message.what = 12291;
                        }
                    } else {
                        message.what = 12289;
                    }
                    handler.sendMessage(message);
                }
            });
        } else {
            handler.sendEmptyMessage(12291);
        }
    }

    private static void reportPurchaseAnalytics(Context ctx, VerifyParams verifyParams) {
        if (verifyParams != null) {
            verifyParams.getCategory();
            String pId = verifyParams.getPaypalId();
            PayDynData orderData = null;
            String orderJson;
            if (!TextUtils.isEmpty(pId)) {
                orderJson = VpnUtils.decode(pId, false);
                if (!TextUtils.isEmpty(orderJson)) {
                    orderData = JsonUtil.fromJsonToObject(orderJson, PayDynData.class);
                }
            }
            // The event is sent only when the stored currency is non-empty and the price is above
            // zero. The coupon id is sent as its number even when it is 0.
            if (orderData != null && !TextUtils.isEmpty(orderData.getCurrency()) && orderData.getSalePrice() > 0) {
                // 一次性商品，可以每次验证都上报
                AnalyticsTracker.trackPurchase(FirebaseAnalytics.getInstance(ctx), orderData.getSalePrice(), orderData.getCurrency(), verifyParams.getPayPlatform(), verifyParams.getOrderCode(), String.valueOf(orderData.getCouponId()));
            }
        }
    }

}
