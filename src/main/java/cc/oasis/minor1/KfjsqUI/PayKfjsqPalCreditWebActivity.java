/*
 * Shows a pal or credit-card payment page in a WebView and turns the result the page reports into
 * tracking events, toasts and navigation. onCreate finds the views, binds the back button and
 * configures the WebView, which includes registering PayResultBridge under the name "local_obj".
 * It then reads the intent extras and loads approvalUrl only when a title and all three payment
 * URLs are present. When script in the page calls showSource with a URL containing returnUrl, the
 * bridge parses a JSON status out of the HTML, reports it and opens PayConfirmActivity. The back
 * button instead finishes with RESULT_CODE_BACK.
 */
package cc.oasis.minor1.KfjsqUI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.EventParams;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.NetworkUtil;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付pal和信用卡类型的WebView
 */
public class PayKfjsqPalCreditWebActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Result code set when the user leaves through the action bar back button; the result intent
     * carries no extras.
     */
    public static final int RESULT_CODE_BACK = 654;
    public static final int RESULT_CODE_OTHER = 321;

    private final String TAG = PayKfjsqPalCreditWebActivity.class.getSimpleName();

    private TextView titleView;
    private LinearLayout backButton;
    ProgressBar loadingBar;
    private WebView webView;

    /** 通过pal或者信用卡发起支付的URL */
    private String approvalUrl;
    /** 返回地址，网页回传结果时检查URL是否包含这个地址 */
    String returnUrl;
    /** 取消支付的地址 */
    String cancelUrl;
    /** 进入本页面的来源页面 */
    String fromPage;

    private EventParams eventParams;
    private OrderFields orderFields;
    public static final String ORDER_PARAMS_EXTRA = "order_params";
    public static final String EVENT_PARAMS_EXTRA = "param_event";

    /**
     * Shared by every branch of the bridge; each branch clears it before putting status and msg,
     * so keys from an earlier report, including those uploadPaymentEvent added, never leak into
     * the next one.
     */
    private HashMap<String, Object> resultParams = new HashMap<>();

    private void initView() {
        titleView = (TextView) findViewById(R.id.actionbar_title);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        loadingBar = (ProgressBar) findViewById(R.id.pay_pal_credit_activity_pb);
        webView = (WebView) findViewById(R.id.pay_pal_credit_activity_wb);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Page script reaches showSource as local_obj.showSource(html, url); the bridge reads
        // returnUrl, so it relies on loadPayPage having filled that field.
        webView.addJavascriptInterface(new PayResultBridge(), "local_obj");

        // Online, normal HTTP caching applies; offline, cached copies are used even when stale and
        // the network is tried only if nothing is cached.
        if (NetworkUtil.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 允许多窗口显示
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        // Keeps the platform's default user agent and appends the marker token, so requests from
        // this WebView can be told apart from a plain browser.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " SPEEDIN");
    }

    private void loadPayPage() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("web_title");
            fromPage = intent.getStringExtra("from");

            orderFields = (OrderFields) intent.getSerializableExtra(ORDER_PARAMS_EXTRA);
            PayData mPayData = (PayData) intent.getSerializableExtra("web_url");
            eventParams = (EventParams) intent.getSerializableExtra(EVENT_PARAMS_EXTRA);

            // The three URLs are taken together or not at all; if any is empty, approvalUrl stays
            // null and the check below skips loading.
            if (mPayData != null && !TextUtils.isEmpty(mPayData.getApprovalUrl()) && !TextUtils.isEmpty(mPayData.getReturnUrl()) && !TextUtils.isEmpty(mPayData.getCancelUrl())) {
                approvalUrl = mPayData.getApprovalUrl();
                returnUrl = mPayData.getReturnUrl();
                cancelUrl = mPayData.getCancelUrl();
            }

            // With the title or approvalUrl missing, nothing is loaded and no WebView clients are
            // attached, so the screen stays blank apart from the action bar.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(approvalUrl)) {
                Logger.info(TAG, TAG + " 加载的title === " + title);
                Logger.info(TAG, TAG + " 加载的 " + "\napprovalUrl === " + approvalUrl + "\nreturnUrl === " + returnUrl + "\ncancelUrl === " + cancelUrl);
                titleView.setText(title);
                webView.loadUrl(approvalUrl);
                webView.setWebChromeClient(new PayWebChromeClient(this));
                webView.setWebViewClient(new PayWebViewClient(this));
            }
        }
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_back_btn) {
            setResult(RESULT_CODE_BACK, new Intent(getApplicationContext(), PayKfjsqPalCreditWebActivity.class));
            finish();
        }
        // Runs for every clicked view, after the back branch has already called finish.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pal_credit_web);

        initView();
        bindListeners();
        configureWebView();
        loadPayPage();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its native resources are released
        // while the activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Adds the order fields to the given map and sends it as "ConfirmPayment". pay_price is sale
     * price minus preferential, e.g. "100.00" and "20.00" give 80.0. discount_way is only sent
     * when it is 0 or more. Any exception, such as a price string Double.valueOf cannot parse, is
     * caught and only logged, so no event goes out.
     */
    private void uploadPaymentEvent(Map<String, Object> paramsPayment) {
        if (paramsPayment == null) {
            return;
        }
        try {
            // 上传支付事件
            paramsPayment.put("pay_platform", "PAYPAL_CREDIT");
            paramsPayment.put("goods_price", Double.valueOf(orderFields.getSalePrice()));
            paramsPayment.put("order_code", orderFields.getOrderCode());
            paramsPayment.put("discount_price", Double.valueOf(orderFields.getPreferential()));
            if (orderFields.getDiscountWay() >= 0) {
                paramsPayment.put("discount_way", orderFields.getDiscountWay());
            }
            paramsPayment.put("goods_quantity", orderFields.getGoodsCount());
            paramsPayment.put("pay_price", Double.valueOf(orderFields.getSalePrice()) - Double.valueOf(orderFields.getPreferential()));
            trackEvent("ConfirmPayment", paramsPayment);
        } catch (Exception e) {
            Logger.info(TAG, "上传事件失败");
        }
    }

    /**
     * 接收网页回传的支付结果
     */
    private final class PayResultBridge {
        /**
         * Both arguments must be non-empty. Any URL that does not contain returnUrl, for example
         * the cancel page or an intermediate step, is ignored and the page stays open.
         */
        @JavascriptInterface
        public void showSource(String html, String url) {
            Logger.info(TAG, "获取到的网页 === \n" + html + "\n url === " + url);
            if (!TextUtils.isEmpty(html) && !TextUtils.isEmpty(url)) {
                // 返回的url是returnUrl, 判断是不是支付成功了
                if (url.contains(returnUrl)) {
                    // 服务端返回报错
                    if (html.contains("Error report")) {
                        // A server error page is recognised by the "Error report" text; it is
                        // reported as status 0 and the activity finishes without opening the
                        // confirmation page.
                        resultParams.clear();
                        resultParams.put("status", 0);
                        String errorMsg = "Error report! " + getString(R.string.common_bad_server);
                        resultParams.put("msg", errorMsg);
                        uploadPaymentEvent(resultParams);

                        ToastUtil.showBriefToastText(PayKfjsqPalCreditWebActivity.this, getString(R.string.common_bad_server));
                        finish();
                        return;
                    }
                    // Takes everything from the first "{" up to and including the first "}", so
                    // only flat JSON survives, e.g. "<pre>{"status":1,"msg":"ok"}</pre>" yields
                    // {"status":1,"msg":"ok"}.
                    String jsonResult = html.substring(html.indexOf("{"), html.indexOf("}") + 1);
                    Logger.info(TAG, "截取到的json === " + jsonResult);

                    // If parsing returns null, nothing further happens and the activity stays on
                    // the return page.
                    ServerData<?> serviceData = JsonUtil.fromJson(jsonResult, ServerData.class);
                    if (serviceData != null) {
                        // Status 0 or below counts as failure and 1 as success. A value above 1
                        // matches neither branch but still falls through to the order list and
                        // confirmation steps below.
                        int payResult = serviceData.getStatus();
                        // 支付失败
                        if (payResult <= 0) {
                            // The failed status number is placed into the localized message, e.g.
                            // status -2 gives the text with "-2" filled in.
                            String errorMsg = String.format(PayKfjsqPalCreditWebActivity.this.getString(R.string.pay_pal_credit_pay_failed), String.valueOf(payResult));
                            ToastUtil.showBriefToastText(PayKfjsqPalCreditWebActivity.this, errorMsg);

                            resultParams.clear();
                            resultParams.put("status", 0);
                            resultParams.put("msg", errorMsg);
                            uploadPaymentEvent(resultParams);
                        } else if (payResult == 1) {// 支付成功
                            // 上传支付成功事件
                            resultParams.clear();
                            resultParams.put("status", 1);
                            resultParams.put("msg", "");
                            uploadPaymentEvent(resultParams);

                            // The order id and sale price are turned into strings by concatenating
                            // them with "".
                            PaymentUtil.reportPaymentSuccess(getApplicationContext(),
                                    orderFields.getOrderId() + "",
                                    orderFields.getGoodsName(),
                                    eventParams.getSalePrice() + "");

                            ToastUtil.showBriefToastText(PayKfjsqPalCreditWebActivity.this, PayKfjsqPalCreditWebActivity.this.getString(R.string.pay_pal_credit_pay_success));

                            // 记录充值数据
                            if (eventParams != null) {
                                // The purchase is recorded with place type, sale price and
                                // currency taken from the event parameters, not from orderFields.
                                AnalyticsTracker.trackAppsFlyerPurchase(getApplicationContext(), eventParams.getPlaceType(), eventParams.getSalePrice(), eventParams.getCurrency());

                                // The payment platform is fixed to "PAYPAL_CREDIT" to match
                                // uploadPaymentEvent, and the coupon id is passed as a string.
                                AnalyticsTracker.trackPurchase(firebaseAnalytics, eventParams.getSalePrice(), eventParams.getCurrency(), "PAYPAL_CREDIT", eventParams.getOrderCode(), String.valueOf(eventParams.getCouponId()));
                            }
                        }

                        Logger.info(TAG, "跳转的页面是 === " + fromPage);
                        // 从商品页面进入时跳转到订单列表
                        if (TextUtils.equals(fromPage, "goods")) {
                            // Coming from the goods page, the order list is started first with
                            // from=pay, so the confirmation page started next sits above it.
                            Intent orderIntent = new Intent(PayKfjsqPalCreditWebActivity.this, OrderListKfjsqActivity.class);
                            orderIntent.putExtra("from", "pay");
                            PayKfjsqPalCreditWebActivity.this.startActivity(orderIntent);
                        }

                        // 上报订单并跳转到支付确认页面
                        recordEventWithValue(
                                orderFields.getOrderCode(),
                                orderFields.getGoodsCode(),
                                eventParams.getCurrency(),
                                Double.valueOf(orderFields.getSalePrice()).doubleValue());

                        // The confirmation page receives the order id, and this activity then
                        // finishes, so backing out of the confirmation page does not return to the
                        // payment web page.
                        Intent payConfirmIntent = new Intent(getApplicationContext(), PayConfirmActivity.class);
                        payConfirmIntent.putExtra("orderId", orderFields.getOrderId());
                        PayKfjsqPalCreditWebActivity.this.startActivity(payConfirmIntent);
                        PayKfjsqPalCreditWebActivity.this.finish();
                    }
                }
            }
        }
    }
}
