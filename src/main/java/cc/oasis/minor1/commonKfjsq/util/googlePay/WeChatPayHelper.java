/*
 * Sends WeChat payment requests through the WeChat SDK and turns the payment result into calls on
 * one stored callback. A single shared instance is set up by init and fetched with getInstance.
 * pay checks that WeChat is usable and that all signed order fields are present, then sends the
 * request. The outcome arrives later, when other code passes the response error code to onResp.
 */
package cc.oasis.minor1.commonKfjsq.util.googlePay;

import android.content.Context;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayHelper {

    private static final String TAG = "c";
    /**
     * 微信不可用
     */
    public final static int ERROR_UNAVAILABLE = 1;
    /**
     * 支付参数错误
     */
    public final static int ERROR_PARAMS = 2;
    /**
     * 微信返回支付错误
     */
    public final static int ERROR_SIGN = 3;

    private IWXAPI wxApi;
    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    private static WeChatPayHelper instance;
    private WxPayCallback callback;




    public WeChatPayHelper(Context context, String wxId) {
        // The API object is created without an app id, and registerApp then binds it to wxId.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(wxId);
    }

    public static void init(Context context, String wxId) {
        LogUtil2.log(TAG, "init  wx id:" + wxId);
        // Only the first call creates the instance; a later call with a different wxId is logged
        // but ignored.
        if (instance == null) {
            instance = new WeChatPayHelper(context, wxId);
        }
    }

    public void pay(PayOrder order, WxPayCallback callback) {
        LogUtil2.log(TAG, "doPay:" + order);
        // Stored before the checks, so early errors and the later onResp both report to this
        // callback, and each new pay replaces the previous one.
        this.callback = callback;
        if (!isWxAvailable()) {
            if (this.callback != null) {
                this.callback.onError(ERROR_UNAVAILABLE);
            }
            return;
        }
        if (order == null || order.getPayData() == null) {
            if (this.callback != null) {
                this.callback.onError(ERROR_PARAMS);
            }
            return;
        }
        PayData payData = order.getPayData();
        LogUtil2.log(TAG, "PayData:" + payData);


        // Any of the seven fields being null or empty rejects the order, because the request below
        // needs every one of them.
        if (TextUtils.isEmpty(payData.getAppId())
                || TextUtils.isEmpty(payData.getPartnerId())
                || TextUtils.isEmpty(payData.getPrepayId())
                || TextUtils.isEmpty(payData.getPackageValue())
                || TextUtils.isEmpty(payData.getNonceStr())
                || TextUtils.isEmpty(payData.getTimestamp())
                || TextUtils.isEmpty(payData.getSign())) {

            if (this.callback != null) {
                this.callback.onError(ERROR_PARAMS);
            }
            return;
        }

        LogUtil2.log(TAG, "== 调起微信支付==1");

        PayReq request = new PayReq();
        request.appId = payData.getAppId();
        request.partnerId = payData.getPartnerId();

        request.prepayId = payData.getPrepayId();
        request.packageValue = payData.getPackageValue();
        request.nonceStr = payData.getNonceStr();
        request.timeStamp = payData.getTimestamp();
        request.sign = payData.getSign();

        LogUtil2.log(TAG, "== 调起微信支付==2");
        // sendReq does not deliver the result; it comes back through onResp.
        wxApi.sendReq(request);
    }

    /**
     * Delivers one result and then clears the callback, so a second onResp for the same payment
     * does nothing. Codes other than success, common error and user cancel clear it without
     * calling anything.
     */
    public void onResp(int errorCode) {

        if (callback == null) {
            return;
        }
        if (errorCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (errorCode == BaseResp.ErrCode.ERR_COMM) {
            callback.onError(WeChatPayHelper.ERROR_SIGN);
        } else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        }
        callback = null;
    }

    public interface WxPayCallback {
        void onSuccess();

        void onCancel();

        void onError(int code);
    }

    private boolean isWxAvailable() {
        // WeChat must be installed and must report an API level at least the given constant.
        return (wxApi.isWXAppInstalled()) && (wxApi.getWXAppSupportAPI() >= 0x22000001);
    }

    public static WeChatPayHelper getInstance() {
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
