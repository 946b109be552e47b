/*
 * Shows the pay ways for an order passed in the launch intent, fetches a server pay order for the
 * chosen way, renders the price breakdown and starts the matching platform flow. onCreate reads
 * the extras and calls init, which builds mList from the server platform string, filtered by a
 * fixed set of names and reordered by a stored preference, then requests an order asynchronously.
 * orderHandler stores the reply in payOrder, redraws prices and, in pay mode 2, calls
 * startPayment, which dispatches on selectedWay. Success callbacks verify the payment on
 * BackgroundExecutor, and PaymentUtil.processPayment replies through payResultHandler, which
 * reports the outcome and opens the confirm page. Missing platform keys are fetched through
 * loadPayResource, whose handler retries startPayment, and the shared payResultMap is cleared and
 * refilled before each analytics event.
 */
package cc.oasis.minor1.KfjsqUI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqEntity.EventParams;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.PayCurrency;
import cc.oasis.minor1.KfjsqEntity.PayData;
import cc.oasis.minor1.KfjsqEntity.PayMeta;
import cc.oasis.minor1.KfjsqEntity.PayOrder;
import cc.oasis.minor1.KfjsqEntity.PayResource;
import cc.oasis.minor1.KfjsqEntity.PayWay;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.KfjsqUI.shop.CheckoutActivityJava;
import cc.oasis.minor1.adapter.PayWayAdp;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.AppDataHelper;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.googlePay.AlipayHelper;
import cc.oasis.minor1.commonKfjsq.util.googlePay.PayResult;
import cc.oasis.minor1.commonKfjsq.util.googlePay.WeChatPayHelper;
import cc.oasis.minor1.commonKfjsq.util.AnalyticsTracker;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.LogUtil2;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.PaypalNoteDlg;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.stripe.android.PaymentConfiguration;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list reports taps through onItemClick, and the back button, confirm button and price-detail
 * toggle report through onClick. The four Handlers are built with the no-Looper constructor while
 * the activity is constructed, so their callbacks run on the main thread and may touch views
 * directly, even when a background Runnable posted the message.
 */
public class PayKfjsqActivity extends KfjsqBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code that launch passes to startActivityForResult. The caller receives RESULT_OK
     * once openConfirmPage has run, and RESULT_CANCELED when the user leaves through the back key
     * or the back button.
     */
    public static final int REQUEST_PAY = 817;
    /**
     * Possible values of EXTRA_PLACE. onCreate maps them to placeType MALL or VIP, and onItemClick
     * uses them to choose the preference key that stores the last picked way. Any other value
     * leaves placeType empty and stores no choice.
     */
    public static final String PLACE_GOODS = "SpeedinGoods";
    public static final String PLACE_VIP = "SpeedinVIP";
    public static final String EXTRA_SELECTED_WAY = "selectedWay";
    public static final String EXTRA_PLACE = "paramsPlace";
    public static final String EXTRA_ORDER_INFO = "paramsOrderInfo";

    private PayWayAdp mPayWayAdp;

    private TextView mConfirmBuyTv;

    /**
     * Order details read from the intent as a Serializable extra. init, requestPayOrder,
     * initPriceViews and notifyWebSale dereference it without a null check, so a launch must
     * supply it.
     */
    private OrderFields orderParams;

    /**
     * Server order for the currently selected way, set by orderHandler and reset to null when the
     * user picks another way. A non-null value lets the confirm button pay at once instead of
     * fetching first.
     */
    private PayOrder payOrder;

    /**
     * Stripe publishable key, taken from preferences by loadPayKeys or from the server by
     * loadPayResource. When it is empty, the STRIPE branch of startPayment fetches resources
     * before opening checkout.
     */
    private String publishKey;

    private String wechatAppId;

    /**
     * Only loadPayResource fills this id, so the first WEIXIN_GLOBAL payment in a session goes
     * through a resource request first.
     */
    private String wechatGlobalAppId;

    /**
     * Created by initPriceViews and filled by startPayment with currency, place type, price, order
     * code and coupon. It is then handed to the checkout screen as the param_event extra.
     */
    private EventParams mEventParams;

    /**
     * Registered in onCreate and used to open the STRIPE checkout screen. The callback reports a
     * cancel or closes this screen on success.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    private AppMessageKfjsq appMessage;

    /**
     * Off-screen page that receives the sale tracking calls. initWebView replaces it before each
     * WEIXIN and ALIPAY flow, and notifyWebSale loads script into it.
     */
    private WebView webView;

    private View mShowDetailView;
    private LinearLayout mPriceDetailLayout;
    private ImageView mDetailArrowImage;
    private TextView mOriginalPriceTextView;
    private TextView mPreferentialPriceTextView;
    private TextView mServiceFeePriceTextView;
    private TextView mSumPriceTextView;
    private TextView mPreferentialTextView;
    private TextView mServiceTextView;


    private final int stateZero = 0; // 0
    private final int stateOne = 1;

    /**
     * Raw platform names split from orderParams.getPayPlatform(), before the uppercase and
     * whitelist filtering in init.
     */
    private final ArrayList<String> mPlatformList = new ArrayList<String>(); // 支付平台列表
    /**
     * Backs PayWayAdp, and its order is the display order. onItemClick indexes it by list
     * position, and payMetaHandler mutates its entries in place.
     */
    private final List<PayWay> mList = new ArrayList<PayWay>(); // 支付方式列表
    private String placeCode = ""; // 支付入口
    private String placeType = ""; // 支付入口
    /**
     * Compared case-insensitively everywhere. It may arrive from the intent, be defaulted to the
     * first list entry in init, or change in onItemClick, and it decides which branch startPayment
     * takes.
     */
    private String selectedWay = ""; // 当前选中的支付方式
    /**
     * Metadata note for the selected way. updatePriceViews appends it in parentheses to the
     * service-fee text.
     */
    private String selectedDesc = ""; // 当前选中的支付方式补充说明

    /**
     * One map reused for every ConfirmPayment event. Each writer clears it, puts status and msg,
     * and reportPaymentEvent then adds the order fields before tracking.
     */
    private final HashMap<String, Object> payResultMap = new HashMap<>();

    /**
     * Whether the price-detail panel is expanded. The toggle in onClick flips it, updatePriceViews
     * opens it when there is a fee or a discount, and hideDetail closes it.
     */
    private boolean mDetailIsShow = false;

    /**
     * Discount parsed from orderParams in initPriceViews. A value above zero keeps the detail
     * toggle visible in updatePriceViews even when there is no service fee.
     */
    private double preferentialPriceNumber = 0;

    // 请求支付订单数据回调
    private Handler orderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Every reply from PaymentUtil.fetchPayOrderAsync ends the spinner that
            // requestPayOrder started, whatever the outcome.
            appMessage.cancelProgress();

            switch (msg.what) {
                case 1:
                    // Code 1 carries the PayOrder in obj. Prices are redrawn first, and the order
                    // is paid at once only when requestPayOrder was called with mode 2 from the
                    // confirm button. Mode 1, used on entry and on way changes, just displays it.
                    payOrder = (PayOrder) msg.obj;

                    updatePriceViews();

                    // 当前为立即支付
                    if (payMode == 2) {
                        startPayment(payOrder);
                    }
                    break;
                // Code 258 is reported as a server error and 257 as a network error, matching the
                // string each one shows. Both are logged as status 0 before the toast appears.
                case 258:
                    payResultMap.clear();
                    payResultMap.put("status", 0);
                    payResultMap.put("msg", getString(R.string.common_bad_server));
                    reportPaymentEvent(payResultMap);
                    ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_server));
                    break;
                case 257:
                    payResultMap.clear();
                    payResultMap.put("status", 0);
                    payResultMap.put("msg", getString(R.string.common_bad_net));
                    reportPaymentEvent(payResultMap);
                    ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_net));
                    break;
                // Codes -5 and -12 are passed unchanged to showServerStatusError, with obj logged
                // as the message text or as an empty string when it is null.
                case -5:
                case -12:
                    payResultMap.clear();
                    payResultMap.put("status", 0);
                    payResultMap.put("msg", (msg.obj != null ? String.valueOf(msg.obj) : ""));
                    reportPaymentEvent(payResultMap);

                    showServerStatusError(msg.what);
                    break;
                // Any other code is treated as a server message, and obj is cast to String for the
                // dialog, so a non-String obj would fail here.
                default:
                    payResultMap.clear();
                    payResultMap.put("status", 0);
                    payResultMap.put("msg", (msg.obj != null ? String.valueOf(msg.obj) : ""));
                    reportPaymentEvent(payResultMap);

                    VpnUtils.showServerMessage(PayKfjsqActivity.this, (String) msg.obj);
                    break;
            }

            return true;
        }
    });

    // 支付结果处理器
    private Handler payResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ends the spinner that the success callback of startAlipay shows before verification
            // starts.
            appMessage.cancelProgress();


            switch (msg.what) {
                case 1:
                    // After a verified payment, the user data held by ServerApi is refreshed so
                    // that the purchase takes effect in the app.
                    ServerApi serverApi = new ServerApi();
                    serverApi.refreshAfterPayment(getApplicationContext());
                    break;
                case 257:
                    ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_net));
                    break;
                case -5:
                case -12:
                    showServerStatusError(msg.what);
                    break;
                default:
                    VpnUtils.showServerMessage(PayKfjsqActivity.this, (String) msg.obj);
                    break;
            }

            // The analytics status is 1 only for code 1. Any other code yields status 0 with
            // String.valueOf(msg.obj), which gives the text "null" when obj is null.
            payResultMap.clear();
            if (msg.what == 1) {
                payResultMap.put("status", 1);//1
                payResultMap.put("msg", "");
            } else {
                payResultMap.put("status", 0);//0
                payResultMap.put("msg", String.valueOf(msg.obj));

            }

            // Records the order code, goods code, currency and the orderParams sale price parsed
            // as a Double. This happens whatever the verification outcome, just before the
            // ConfirmPayment report.
            recordEventWithValue(orderParams.getOrderCode(), orderParams.getGoodsCode(), payOrder.getCurrencyName(), Double.valueOf(orderParams.getSalePrice()));

            reportPaymentEvent(payResultMap);

            LogUtil2.debug(className, "=====================7==============");

            // Every branch above reaches this call, so each verification reply, success or
            // failure, ends this screen on the confirm page for the orderId.
            openConfirmPage(orderParams.getOrderId());

            return true;
        }
    });

    private Handler payResourceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 copies the type given to loadPayResource. A value of 1 means a payment is
            // waiting on the keys, so the spinner is closed and the payment retried, while 0 marks
            // a background refresh.
            boolean isNotify = msg.arg1 == 1;
            if (isNotify) {
                appMessage.cancelProgress();
            }
            switch (msg.what) {
                case 1:
                    if (isNotify) {
                        if (payOrder != null) {
                            // Stops the retry loop: startPayment would call loadPayResource again
                            // if the key for the selected way were still empty. For example, with
                            // selectedWay "STRIPE" and an empty publishKey, a server-error toast
                            // appears instead.
                            boolean isNullKeys = ("STRIPE".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(publishKey))
                                    || ("WEIXIN".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(wechatAppId))
                                    || ("WEIXIN_GLOBAL".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(wechatGlobalAppId));
                            if (isNullKeys) {
                                ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_server));
                            } else {
                                startPayment(payOrder);
                            }
                        }
                    } else {
                        PaymentConfiguration.init(getApplicationContext(), publishKey);
                    }
                    break;
                // These two codes come from loadPayResource itself: 4098 when the reply had status
                // 1 but no fields, and 4097 when no reply came back at all.
                case 4098:
                    ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_server));
                    break;
                case 4097:
                    ToastUtil.showBriefToastText(PayKfjsqActivity.this, getString(R.string.common_bad_net));
                    break;
                case -5:
                case -12:
                    showServerStatusError(msg.what);
                    break;
                default:
                    VpnUtils.showServerMessage(PayKfjsqActivity.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Set by requestPayOrder before the async fetch, so orderHandler knows whether to start paying
     * when the order arrives.
     */
    private int payMode = 0; // 当前支付方式支付状态   1:仅获取支付数据，2:获取支付数据并开始支付

    private Handler payMetaHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 1 brings metadata. obtainMessage leaves what at 0 when the fetch fails or
            // returns nothing, and that message is ignored.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                List<PayMeta> mPayMetas = (List<PayMeta>) msg.obj;
                // Matches each list entry to the metadata by case-insensitive platform name, and
                // the first match wins because of the break. The note becomes the description, and
                // cnname replaces the display name only when it is not empty. The selected way's
                // note is copied into selectedDesc so the next updatePriceViews shows it.
                for (PayWay payWay : mList) {
                    for (PayMeta mPayMeta : mPayMetas) {
                        if (payWay.getName().equalsIgnoreCase(mPayMeta.getPayPlatform())) {
                            payWay.setDecs(mPayMeta.getNote());
                            if (!TextUtils.isEmpty(mPayMeta.getCnname())) {
                                payWay.setDisplayName(mPayMeta.getCnname());

                            }
                            // 更新当前选中的支付方式说明
                            if (selectedWay != null && selectedWay.equalsIgnoreCase(payWay.getName())){
                                selectedDesc = payWay.getDecs();
                            }
                            break;
                        }
                    }
                }
                mPayWayAdp.notifyDataSetChanged();
            }
            return true;
        }
    });


    /**
     * Redraws the total, the service fee and the detail toggle from payOrder. Converted amounts
     * are the server amount divided by the exchange rate, and it returns early while no order is
     * loaded.
     */
    private void updatePriceViews() {
        if (payOrder == null) {
            return;
        }
        String serviceNote = "";
        double priceServiceNumber = 0;


        // 实际应该支付价格
        BigDecimal salePriceBigDecimal;

        // 服务费换算后价格
        BigDecimal brokeageBigDecimal;

        // "#.##" keeps at most two decimals and drops trailing zeros, using DecimalFormat's
        // default HALF_EVEN rounding. 10.000000 prints as "10" and 15.384615 as "15.38".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // 获取支付金额
        if (!TextUtils.isEmpty(payOrder.getSalePrice())) {
            if (!TextUtils.isEmpty(payOrder.getExchangeRate())) {

                try {
                    salePriceBigDecimal = new BigDecimal(payOrder.getSalePrice());
                    BigDecimal exchangeRateBigDecimal = new BigDecimal(payOrder.getExchangeRate());
                    // Example: sale price "100" with rate "6.5" gives 15.384615 at scale 6, which
                    // is shown as the common currency plus "15.38". A zero rate or a non-numeric
                    // string throws, and the catch shows the raw price with the server currency
                    // name instead.
                    salePriceBigDecimal = salePriceBigDecimal.divide(exchangeRateBigDecimal, 6, BigDecimal.ROUND_HALF_UP);

                    String actuallyNote = getString(R.string.common_currency) + decimalFormat.format(salePriceBigDecimal);

                    mSumPriceTextView.setText(String.valueOf(getString(R.string.pay_sum_price) + " " + actuallyNote));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    mSumPriceTextView.setText(String.valueOf(getString(R.string.pay_sum_price) + " " + payOrder.getCurrencyName() + payOrder.getSalePrice()));
                }

            } else {
                mSumPriceTextView.setText(String.valueOf(getString(R.string.pay_sum_price) + " " + payOrder.getCurrencyName() + payOrder.getSalePrice()));

            }
        } else {
            // With no sale price the total is cleared, which matches the blank state onItemClick
            // sets while a new order loads.
            mSumPriceTextView.setText("");
        }

        // 获取服务费
        if (!TextUtils.isEmpty(payOrder.getBrokage())) {
            if (!TextUtils.isEmpty(payOrder.getExchangeRate())) {
                try {
                    brokeageBigDecimal = new BigDecimal(payOrder.getBrokage());
                    // priceServiceNumber is set only here, from the raw brokerage before
                    // conversion, and it alone decides below whether the fee row and the detail
                    // toggle are shown.
                    priceServiceNumber = brokeageBigDecimal.doubleValue();

                    BigDecimal exchangeRateBigDecimal = new BigDecimal(payOrder.getExchangeRate());
                    brokeageBigDecimal = brokeageBigDecimal.divide(exchangeRateBigDecimal, 6, BigDecimal.ROUND_HALF_UP);
                    serviceNote = getString(R.string.common_currency) + " " + decimalFormat.format(brokeageBigDecimal);
                } catch (Exception exception) {
                    serviceNote = payOrder.getCurrencyName() + " " + payOrder.getBrokage();
                }
            } else {
                serviceNote = payOrder.getCurrencyName() + " " + payOrder.getBrokage();
            }

            // Appends the selected way's note, so a fee of 1.5 with note "x" reads as the
            // currency, a space, then "1.5(x)". An empty note adds nothing.
            String platformDesc = TextUtils.isEmpty(selectedDesc)
                    ? ""
                    : "(" + selectedDesc + ")";
            serviceNote += platformDesc;
        }


        if (priceServiceNumber > 0) {
            mServiceTextView.setVisibility(View.VISIBLE);
            mServiceFeePriceTextView.setVisibility(View.VISIBLE);
            mServiceFeePriceTextView.setText(serviceNote);
        } else {
            mServiceTextView.setVisibility(View.GONE);
            mServiceFeePriceTextView.setVisibility(View.GONE);
            mServiceFeePriceTextView.setText("");
        }


        // The toggle appears when there is a fee or a discount, and it opens expanded with the
        // down arrow. Otherwise it stays hidden, because requestPayOrder already collapsed it
        // through hideDetail.
        mShowDetailView.setVisibility(priceServiceNumber > 0 || preferentialPriceNumber > 0 ? View.VISIBLE : View.GONE);
        mDetailIsShow = priceServiceNumber > 0 || preferentialPriceNumber > 0;
        if (mDetailIsShow) {
            mPriceDetailLayout.setVisibility(View.VISIBLE);
            mDetailArrowImage.setBackgroundResource(R.drawable.pay_detail_down);
        }
    }

    /**
     * 打开支付完成后的确认页面
     *
     * @param orderId
     */
    private void openConfirmPage(long orderId) {
        // The confirm page receives the order id as a long extra "orderId". RESULT_OK is set
        // before finish so the launching screen learns that the payment flow ended.
        Intent intent = new Intent(getApplicationContext(), PayConfirmActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        // 通知外层页面关闭
        setResult(RESULT_OK);
        finish();
    }


    /**
     * 上报事件，用于打点
     *
     * @param payResultMap
     */
    private void reportPaymentEvent(Map<String, Object> payResultMap) {
        if (payResultMap == null) {
            return;
        }
        try {

            if (orderParams != null) {
                String platform = selectedWay;
                payResultMap.put("pay_platform", platform == null ? "" : platform);
                payResultMap.put("goods_price", Double.valueOf(orderParams.getSalePrice()));
                payResultMap.put("order_code", orderParams.getOrderCode());

                String preferentialPrice = orderParams.getPreferential();
                if (TextUtils.isEmpty(preferentialPrice)) {
                    preferentialPrice = "0";
                }
                payResultMap.put("discount_price", Double.valueOf(preferentialPrice));
                if (orderParams.getDiscountWay() >= 0) {
                    payResultMap.put("discount_way", orderParams.getDiscountWay());
                }
                payResultMap.put("goods_quantity", orderParams.getGoodsCount());
                payResultMap.put("pay_price", (Double.valueOf(orderParams.getSalePrice()) - Double.valueOf(preferentialPrice)));

                trackEvent("ConfirmPayment", payResultMap);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil2.debug(className, " 上传事件失败 " + exception.toString());

        }
    }

    /**
     * Sends EnterPaymentPage with the order's discount price and the pay price passed in, which is
     * the payOrder sale price. Any parse error is swallowed and skips the event, and a null
     * orderParams still sends an empty map.
     */
    private void reportPaymentPageEnter(String priceNumber) {
        try {
            HashMap<String, Object> pageMap = new HashMap<>();
            if (orderParams != null) {
                pageMap.put("unit_price", Double.valueOf(orderParams.getDiscountPrice()));// discount_price 商品价格 --▲
                pageMap.put("category_id", orderParams.getCategoryId());
                pageMap.put("goods_id", orderParams.getGoodsId());
                pageMap.put("goods_name", orderParams.getGoodsName());
                String platform = selectedWay;
                pageMap.put("pay_platform", platform == null ? "" : platform);// pay_platform 支付方式
                pageMap.put("goods_price", Double.valueOf(orderParams.getDiscountPrice()));
                pageMap.put("pay_price", Double.valueOf(priceNumber));
            }
            trackEvent("EnterPaymentPage", pageMap);
        } catch (Exception exception) {

        }
    }

    /**
     * Reports the purchase to both analytics trackers using the payOrder sale price, or 0.0 when
     * it is missing or unparsable. The coupon id is sent as text only when it is above zero, and
     * as an empty string otherwise.
     */
    private void recordPurchase(String goodsName) {
        if (payOrder != null) {
            String priceStr = payOrder.getSalePrice();
            double price = 0.0;
            if (priceStr != null) {
                try {
                    price = Double.parseDouble(payOrder.getSalePrice());
                } catch (Exception ignored) {
                }
            }
            String couponSTR = "";
            if (orderParams.getCouponId() > 0) {
                couponSTR = String.valueOf(orderParams.getCouponId());
            }

            AnalyticsTracker.trackAppsFlyerPurchase(getApplicationContext(),
                    goodsName, price, payOrder.getCurrencyName());
            AnalyticsTracker.trackPurchase(firebaseAnalytics, price, payOrder.getCurrencyName(), selectedWay, orderParams.getOrderCode(), couponSTR);
        }
    }

    /**
     * 跳转到指定支付方式
     *
     * @param payOrder 支付订单对象
     */
    private void startPayment(PayOrder payOrder) {
        if (null != payOrder) {
            reportPaymentPageEnter(payOrder.getSalePrice());

            mEventParams.setCurrency(payOrder.getCurrencyName());
            mEventParams.setPlaceType(placeType);
            String salePriceStr = payOrder.getSalePrice();
            double salePriceInt = 0.0;

            if (salePriceStr != null) {
                try {
                    // The price is trimmed before parsing, so " 9.99 " becomes 9.99. A value that
                    // does not parse leaves 0.0 in the event.
                    salePriceInt = Double.valueOf(payOrder.getSalePrice().trim());
                } catch (Exception ignored) {
                }
            }

            mEventParams.setSalePrice(salePriceInt);
            mEventParams.setOrderCode(orderParams.getOrderCode());

            mEventParams.setCouponId(orderParams != null ? orderParams.getCouponId() : 0);

            if ("WEIXIN".equalsIgnoreCase(selectedWay)) { // 微信支付
                // 初始化支付页面
                initWebView();
                startWeChatPay(payOrder);
            } else if ("WEIXIN_GLOBAL".equalsIgnoreCase(selectedWay)) { // 微信国际版支付
                initWebView();
                LogUtil2.debug(className, "---------------------- 微信国际版支付  -----------------------");
                startWeChatGlobalPay(payOrder);
            } else if ("ALIPAY".equalsIgnoreCase(selectedWay) || "ALIPAY_GLOBAL".equalsIgnoreCase(selectedWay)) {
                // 初始化支付页面
                initWebView();
                startAlipay(payOrder);
            } else if ("ALI_SUBSCRIPTION".equalsIgnoreCase(selectedWay)) {// 支付宝自动续费支付
                // Passes the order id, goods code and the signed string from PayData.getStrA() to
                // the subscription deep link.
                this.startAlipaySubscription(payOrder.getOrderId(), payOrder.getGoodsCode(), payOrder.getPayData().getStrA());
            } else if ("STRIPE".equalsIgnoreCase(selectedWay)) {// Stripe 平台支付
                if (TextUtils.isEmpty(publishKey)) {// Key 为空，请求资源参数
                    appMessage.showProgress(this);
                    loadPayResource(1);
                } else {
                    // Checkout receives the event data, the order, the publishable key and the
                    // client secret held in getStrA(). Its result returns through resultLauncher,
                    // not onActivityResult.
                    Intent intent = new Intent(this, CheckoutActivityJava.class);
                    intent.putExtra("param_event", mEventParams);
                    intent.putExtra("order_params", orderParams);
                    intent.putExtra("param_publish_key", publishKey);
                    intent.putExtra("param_client_secret", payOrder.getPayData().getStrA());
                    resultLauncher.launch(intent);
                }
            }
        } else {
            LogUtil2.debug(className, " 支付数据异常");
        }
    }

    /**
     * Binds the views, builds mList, decides the selected way and queues the first order fetch in
     * mode 1. It must run after onCreate has read selectedWay and orderParams.
     */
    private void init() {
        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_title);
        tvTitle.setText(R.string.select_pay_title);
        // 返回按钮
        View backBt = findViewById(R.id.actionbar_title_back);
        backBt.setOnClickListener(this);

        // UI
        ListView listView = (ListView) findViewById(R.id.id_lv_pay_way);
        mConfirmBuyTv = (TextView) findViewById(R.id.id_btn_confirm_buy);
        mSumPriceTextView = (TextView) findViewById(R.id.id_tv_sum_price);
        mShowDetailView = findViewById(R.id.pay_show_detail);
        mPriceDetailLayout = findViewById(R.id.pay_price_detail_ll);
        mDetailArrowImage = findViewById(R.id.pay_detail_arrow);
        mOriginalPriceTextView = findViewById(R.id.pay_price_original);
        mPreferentialPriceTextView = findViewById(R.id.pay_price_preferential);
        mServiceFeePriceTextView = findViewById(R.id.pay_price_service);
        mPreferentialTextView = findViewById(R.id.pay_preferential_label);
        mServiceTextView = findViewById(R.id.pay_service_label);

        appMessage = new AppMessageKfjsq();

        mConfirmBuyTv.setOnClickListener(this);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        mShowDetailView.setOnClickListener(this);


        // 初始化支付列表
        if (!TextUtils.isEmpty(selectedWay) && "ALI_SUBSCRIPTION".equals(selectedWay)) {
            String[] strings = {"ALI_SUBSCRIPTION", "PAYPAL", "WEIXIN", "STRIPE"};
            for (String name : strings) {
                if (!TextUtils.isEmpty(name)) {
                    PayWay payWay = new PayWay();
                    payWay.setName(name);
                    payWay.setDisplayName(VpnUtils.getPayWayDisplayName(payWay.getName()));
                    payWay.setLogoResId(VpnUtils.getPayWayLogo(payWay.getName()));
                    mList.add(payWay);
                }
            }
        } else {
            // 解析返回的支付列表
            parsePlatforms(orderParams.getPayPlatform());

            // Whitelist for server names. Entries are uppercased and kept only if listed, so
            // "alipay|paypal|other" becomes [ALIPAY, PAYPAL].
            String[] defaultWayArray = {"ALIPAY", "ALIPAY_GLOBAL", "PAYPAL", "WEIXIN", "WEIXIN_GLOBAL", "PAYPAL_CREDIT", "STRIPE"};
            List<String> defaultWayList = Arrays.asList(defaultWayArray);

            List<String> wayList = new ArrayList<>();

            // 清洗服务端提供的支付列表，以我们提供的支付列表作为约束
            if (mPlatformList.size() > 0) {
                for (String way : mPlatformList) {
                    if (!TextUtils.isEmpty(way)) {
                        way = way.toUpperCase();
                        if (defaultWayList.contains(way)) {
                            wayList.add(way);
                        }
                    }
                }
            }

            // 获取本地保存的支付方式顺序
            String localOrderStr = VpnUtils.getPrefString(this, "pay_way_order", "");
            LogUtil2.debug(className, "本地存储顺序：" + localOrderStr);
            List<String> sortList = null;
            if (!TextUtils.isEmpty(localOrderStr)) {
                sortList = JsonUtil.parseList(localOrderStr, String[].class);

            }
            if (sortList != null && sortList.size() > 0) {// 本地记录有排序，根据排序加载
                for (String way : sortList) {
                    if (!TextUtils.isEmpty(way)) {
                        way = way.toUpperCase();
                        // 增加判断，如果本地保存的支付方式，在服务器未下发，则属于无效支付方式，无需添加
                        if (wayList.contains(way)) {
                            PayWay payWay = new PayWay();
                            payWay.setName(way);
                            payWay.setDisplayName(VpnUtils.getPayWayDisplayName(payWay.getName()));
                            payWay.setLogoResId(VpnUtils.getPayWayLogo(payWay.getName()));
                            mList.add(payWay);
                        }
                    }
                }
            } else { // 根据服务器列表加载
                for (String way : wayList) {
                    if (!TextUtils.isEmpty(way)) {
                        PayWay payWay = new PayWay();
                        payWay.setName(way);
                        payWay.setDisplayName(VpnUtils.getPayWayDisplayName(payWay.getName()));
                        payWay.setLogoResId(VpnUtils.getPayWayLogo(payWay.getName()));
                        mList.add(payWay);
                    }
                }
            }
        }
        LogUtil2.debug(className, "way List:" + mList);

        mPayWayAdp = new PayWayAdp(this, mList);

        listView.setAdapter(mPayWayAdp);

        // 开始计算当前选中项
        if (!TextUtils.isEmpty(selectedWay)) {
            // An intent-supplied way wins even if it is not in mList. Otherwise the first entry
            // becomes the selection, and an empty list leaves none, so no order is requested
            // below.
            mPayWayAdp.setSelectWay(selectedWay);
        } else {
            if (mList.size() > 0) {
                PayWay defaultSelected = mList.get(0);
                if (defaultSelected != null) {
                    mPayWayAdp.setSelectWay(defaultSelected.getName());
                    selectedWay = defaultSelected.getName();
                } else {
                    mPayWayAdp.notifyDataSetChanged();
                }
            }
        }

        if (!TextUtils.isEmpty(selectedWay)) {
            // 请求订单
            requestPayOrder(selectedWay, 1);
        }
    }

    /**
     * 启动本支付界面工具方法。
     *
     * @param activity      界面触发方。
     * @param selectedWay   选中的支付方式。
     * @param paramsPlace   支付方入口（充值套餐，会员套餐）。
     * @param paramsOrderId 支付的订单信息。
     */
    public static void launch(Activity activity, String selectedWay, String paramsPlace, OrderFields paramsOrderId) {
        // The order is read back in onCreate through getSerializableExtra, so the OrderFields
        // passed here has to be Serializable.
        Intent intent = new Intent(activity, PayKfjsqActivity.class);
        intent.putExtra(EXTRA_SELECTED_WAY, selectedWay);
        intent.putExtra(EXTRA_PLACE, paramsPlace);
        intent.putExtra(EXTRA_ORDER_INFO, paramsOrderId);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * 支付宝支付
     *
     * @param payOrder 支付数据对象
     */
    private void startAlipay(PayOrder payOrder) {

        // This runs the Alipay flow through AlipayHelper with the signed string from
        // PayData.getStrA(). A missing order or string stops with a parameter-error toast.
        if (payOrder == null || payOrder.getPayData() == null || TextUtils.isEmpty(payOrder.getPayData().getStrA())) {
            ToastUtil.showBriefToastText(PayKfjsqActivity.this.getApplication(),
                    getString(R.string.pay_fail) + "-" + getString(R.string.pay_params_error));
            return;
        }
        new AlipayHelper(this, payOrder.getPayData().getStrA(),
                new AlipayHelper.PayCallback() {
                    @Override
                    public void onSuccess(PayResult result) {
                        LogUtil2.debug(className, "onSuccess result:" + result);
                        appMessage.showProgress(PayKfjsqActivity.this);
                        LogUtil2.debug(className, "==================1=================");
                        notifyWebSale("Alipay 支付");

                        LogUtil2.debug(className, "==============2=====================");
                        PaymentUtil.reportPaymentSuccess(getApplicationContext(), "" + orderParams.getOrderId(), orderParams.getGoodsName(), orderParams.getSalePrice());
                        recordPurchase(orderParams.getGoodsName());
                        if (result == null || TextUtils.isEmpty(result.parseSign())) {
                            payResultHandler.sendEmptyMessage(-1);
                            return;
                        }
                        LogUtil2.debug(className, "============3=======================");
                        VerifyData verifyData = new VerifyData();
                        verifyData.setSign(result.parseSign());
                        verifyData.setVerification(result.getResultMap());
                        verifyData.setEdition("INTERNATIONAL");
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil2.debug(className, "=============4======================");
                                // Runs on the background thread just before processPayment, so
                                // salePriceValue and currencyName reflect the current payOrder.
                                cacheSalePrice();
                                long couponId = orderParams != null ? orderParams.getCouponId() : 0;
                                PaymentUtil.processPayment(PayKfjsqActivity.this, verifyData, orderParams, selectedWay, payResultHandler, placeCode, salePriceValue, currencyName, couponId);

                                LogUtil2.debug(className, "=================5==================");
                            }
                        });

                        LogUtil2.debug(className, "================6===================");

                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_cancel));

                        payResultMap.clear();
                        payResultMap.put("status", 0);//0
                        payResultMap.put("msg", "用户取消支付");
                        reportPaymentEvent(payResultMap);
                    }

                    @Override
                    public void onPending() {

                        payResultMap.clear();
                        payResultMap.put("status", 0);//0
                        payResultMap.put("msg", "等待支付结果");
                        reportPaymentEvent(payResultMap);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        ToastUtil.showBriefToastText(getApplication(),
                                getString(R.string.pay_fail) + "-" + msg);

                        payResultMap.clear();
                        payResultMap.put("status", 0);//0
                        payResultMap.put("msg", msg);
                        reportPaymentEvent(payResultMap);
                    }
                }).pay();
    }

    /**
     * Snapshot written by cacheSalePrice and passed as arguments to PaymentUtil.processPayment.
     */
    private double salePriceValue = 0;
    private String currencyName = "";

    private void cacheSalePrice() {
        // If payOrder is null, the previous snapshot values are kept. An unparsable price resets
        // salePriceValue to 0.0.
        if (payOrder != null) {
            String priceStr = payOrder.getSalePrice();
            salePriceValue = 0.0;
            if (priceStr != null) {
                try {
                    salePriceValue = Double.valueOf(payOrder.getSalePrice());
                } catch (Exception ignored) {
                }
            }
            currencyName = payOrder.getCurrencyName();
        }

    }

    /**
     * Collapses the detail panel and hides its toggle. requestPayOrder calls it so the prices of
     * the previous way are not shown while a new order loads.
     */
    private void hideDetail() {
        mShowDetailView.setVisibility(View.GONE);
        mDetailIsShow = false;
        mPriceDetailLayout.setVisibility(View.GONE);
    }

    /**
     * 解析支付方式名称
     *
     * @param platforms
     */
    private void parsePlatforms(String platforms) {
        if (!TextUtils.isEmpty(platforms)) {
            String[] platformArray = platforms.split("\\|");
            if (platformArray != null && platformArray.length > 0) {
                List<String> platformList = Arrays.asList(
                        platformArray
                );
                mPlatformList.addAll(platformList);
            }
        }
    }

    /**
     * A blank or unparsable ratio counts as 0. The percent format multiplies by 100 and keeps up
     * to two decimals, so "0.035" becomes "3.5%" in a US locale.
     */
    private String formatPercent(String inputStr) {
        // 格式化比例
        double inputNum = 0;

        try {
            if (!TextUtils.isEmpty(inputStr)) {
                inputNum = Double.valueOf(inputStr);
            }
        } catch (Exception exception) {
        }

        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // 设置百分数精确度2即保留两位小数
        numberFormat.setMaximumFractionDigits(2);

        return numberFormat.format(inputNum);
    }

    /**
     * 加载支付元数据
     */
    private void loadPayMetadata() {
        // Does nothing when the list is empty. Otherwise the non-blank way names are sent to
        // getPayMetadata on a background thread, and ratios are turned into percent text there
        // before the list is posted to payMetaHandler.
        if (mList.size() <= 0) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> payPlat = new ArrayList<>();
                for (PayWay way : mList) {
                    if (!TextUtils.isEmpty(way.getName())) {
                        payPlat.add(way.getName());
                    }
                }

                if (payPlat.size() <= 0) {
                    return;
                }

                ServerApi serverApi = new ServerApi();
                ServerData<PayCurrency> serverData = serverApi.getPayMetadata(getApplicationContext(), payPlat);
                Message msg = payMetaHandler.obtainMessage();
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        if (serverData.getFields() != null && serverData.getFields().getPayMetadata() != null &&
                                serverData.getFields().getPayMetadata().size() > 0) {

                            List<PayMeta> payMetasList = serverData.getFields().getPayMetadata();
                            for (PayMeta payMeta : payMetasList) {
                                // 格式化比例
                                payMeta.setRatio(formatPercent(payMeta.getRatio()));

                            }

                            msg.what = 1;
                            msg.obj = payMetasList;
                        }
                    }
                }
                payMetaHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 请求订单
     *
     * @param wayNmae 支付方式名称
     */
    private void requestPayOrder(String wayNmae, int payMode) {
        // The spinner shown here is ended by orderHandler. payMode is stored before the fetch
        // starts so that the reply is read in the right mode.
        appMessage.showProgress(this);

        // 切换方式，先隐藏支付额外显示信息
        hideDetail();

        this.payMode = payMode;

        String goodsName = "";

        if (!TextUtils.isEmpty(orderParams.getGoodsName())) {
            goodsName = orderParams.getGoodsName();
        }

        // Only the ALI_SUBSCRIPTION request carries the goods code, while the other ways send an
        // empty string in that slot.
        if ("ALI_SUBSCRIPTION".equalsIgnoreCase(wayNmae)) {
            PaymentUtil.fetchPayOrderAsync(getApplicationContext(), "ALI_SUBSCRIPTION", goodsName, orderParams.getGoodsCode(), orderParams.getOrderCode(), orderParams.getOrderId(), orderHandler);
        } else {
            PaymentUtil.fetchPayOrderAsync(getApplicationContext(), wayNmae, goodsName, "", orderParams.getOrderCode(), orderParams.getOrderId(), orderHandler);
        }
    }

    /**
     * 初始化金额显示
     */
    private void initPriceViews() {
        // mEventParams is created here although init has already queued the order request. That
        // request's reply is handled on the main thread only after onCreate returns, so
        // startPayment finds the object ready.
        mEventParams = new EventParams();

        // Until an order arrives, the total shows the common currency and the raw orderParams sale
        // price. updatePriceViews later replaces it.
        String priceStr = getString(R.string.pay_sum_price) + getString(R.string.common_currency) + " " + orderParams.getSalePrice();
        mSumPriceTextView.setText(priceStr);

        if (orderParams != null) {
            if (!TextUtils.isEmpty(orderParams.getPreferential())) {
                try {
                    // An unparsable discount falls back to 0 and hides the discount row.
                    preferentialPriceNumber = Double.valueOf(orderParams.getPreferential());
                } catch (Exception ignore) {
                    preferentialPriceNumber = 0;
                }
            }
            if (preferentialPriceNumber > 0) {
                mPreferentialTextView.setVisibility(View.VISIBLE);
                mPreferentialPriceTextView.setVisibility(View.VISIBLE);
                mPreferentialPriceTextView.setText(String.valueOf(getString(R.string.currency_unit) + " " + orderParams.getPreferential()));
            } else {
                mPreferentialTextView.setVisibility(View.GONE);
                mPreferentialPriceTextView.setVisibility(View.GONE);
                mPreferentialPriceTextView.setText("");
            }

            mOriginalPriceTextView.setText(String.valueOf(getString(R.string.currency_unit) + " " + orderParams.getSalePrice()));

        }
    }

    /**
     * 加载密钥
     */
    private void loadPayKeys() {
        // Reads the stored encoded WeChat app id and Stripe key, decodes them with
        // VpnUtils.decodeKey and keeps only non-empty results. A Stripe key also sets up the
        // Stripe SDK configuration at once. The global WeChat id is not stored under these keys,
        // so it is not loaded here.
        String weChatValue = VpnUtils.getPrefString(getApplicationContext(), "key_pay_we_chat_app_id", "");
        String stripeValue = VpnUtils.getPrefString(getApplicationContext(), "key_pay_stripe_key", "");

        if (!TextUtils.isEmpty(weChatValue)) {
            String value = VpnUtils.decodeKey(weChatValue, false);
            if (!TextUtils.isEmpty(value)) {
                wechatAppId = value;
            }
        }

        if (!TextUtils.isEmpty(stripeValue)) {
            String value = VpnUtils.decodeKey(stripeValue, false);
            if (!TextUtils.isEmpty(value)) {
                publishKey = value;
                PaymentConfiguration.init(getApplicationContext(), publishKey);
            }
        }
    }

    private void startWeChatPay(PayOrder payOrder) {
        // Without an app id, the resources are fetched first and payResourceHandler calls
        // startPayment again once they arrive.
        if (TextUtils.isEmpty(wechatAppId)) {// Key 为空，请求资源参数
            appMessage.showProgress(this);
            loadPayResource(1);
        } else {
            WeChatPayHelper.init(getApplicationContext(), wechatAppId);
            WeChatPayHelper.getInstance().pay(payOrder, new WeChatPayHelper.WxPayCallback() {
                @Override
                public void onSuccess() {
                    // 上报支付方式
                    payResultMap.clear();
                    payResultMap.put("status", 1);//1
                    payResultMap.put("msg", "");
                    PaymentUtil.reportPaymentSuccess(getApplicationContext(), "" + orderParams.getOrderId(), orderParams.getGoodsName(), orderParams.getSalePrice());
                    recordPurchase(orderParams.getGoodsName());

                    reportPaymentEvent(payResultMap);
                    notifyWebSale("微信支付");
                    VerifyData verifyData = new VerifyData();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            cacheSalePrice();
                            long couponId = orderParams != null ? orderParams.getCouponId() : 0;
                            PaymentUtil.processPayment(PayKfjsqActivity.this, verifyData, orderParams, selectedWay, payResultHandler, placeCode, salePriceValue, currencyName, couponId);
                        }
                    });

                }

                @Override
                public void onCancel() {
                    ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_cancel));

                    payResultMap.clear();
                    payResultMap.put("status", 0);//0
                    payResultMap.put("msg", "用户取消支付");
                    reportPaymentEvent(payResultMap);
                }

                @Override
                public void onError(int errCode) {
                    // Error codes 1, 2 and 3 each show a toast and report status 0. Any other code
                    // does nothing.
                    switch (errCode) {
                        case 1: // 未安装微信或微信版本过低
                            ToastUtil.showBriefToastText(getApplication(),
                                    getString(R.string.pay_fail) + "-" + getString(R.string.pay_wechat_no_install_or_low_version));

                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "未安装微信或微信版本过低");
                            reportPaymentEvent(payResultMap);
                            break;
                        case 2: //参数错误
                            ToastUtil.showBriefToastText(getApplication(),
                                    getString(R.string.pay_fail) + "-" + getString(R.string.pay_params_error));

                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "参数错误");
                            reportPaymentEvent(payResultMap);
                            break;
                        case 3: // 支付失败
                            ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_fail));
                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "支付失败");
                            reportPaymentEvent(payResultMap);
                            break;
                    }
                }
            });
        }
    }


    private void startWeChatGlobalPay(PayOrder payOrder) {
        // Mirrors startWeChatPay, but uses the global app id that only loadPayResource provides.
        // The partner and prepay ids are read from PayData for logging before paying.
        if (TextUtils.isEmpty(wechatGlobalAppId)) {// Key 为空，请求资源参数
            appMessage.showProgress(this);
            loadPayResource(1);
        } else {
            LogUtil2.debug(className, "========> mWeChatAppid_global=" + wechatGlobalAppId);
            PayData payData = payOrder.getPayData();
            LogUtil2.debug(className, "========> data.getPartnerId()=" + payData.getPartnerId());
            LogUtil2.debug(className, "========> data.getPrepayId()=" + payData.getPrepayId());

            WeChatPayHelper.init(getApplicationContext(), wechatGlobalAppId);
            WeChatPayHelper.getInstance().pay(payOrder, new WeChatPayHelper.WxPayCallback() {
                @Override
                public void onSuccess() {
                    // 上报支付方式
                    payResultMap.clear();
                    payResultMap.put("status", 1);//1
                    payResultMap.put("msg", "");

                    PaymentUtil.reportPaymentSuccess(getApplicationContext(), "" + orderParams.getOrderId(), orderParams.getGoodsName(), orderParams.getSalePrice());
                    recordPurchase(orderParams.getGoodsName());

                    reportPaymentEvent(payResultMap);
                    notifyWebSale("微信国际版支付");
                    VerifyData verifyData = new VerifyData();
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            cacheSalePrice();//商品价格
                            long couponId = orderParams != null ? orderParams.getCouponId() : 0;  //优惠券ID

                            PaymentUtil.processPayment(PayKfjsqActivity.this, verifyData, orderParams, selectedWay, payResultHandler, placeCode, salePriceValue, currencyName, couponId);
                        }
                    });

                }

                @Override
                public void onCancel() {
                    ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_cancel));

                    payResultMap.clear();
                    payResultMap.put("status", 0);//0
                    payResultMap.put("msg", "用户取消支付");
                    reportPaymentEvent(payResultMap);
                }

                @Override
                public void onError(int errCode) {
                    switch (errCode) {
                        case 1: // 未安装微信或微信版本过低
                            ToastUtil.showBriefToastText(getApplication(),
                                    getString(R.string.pay_fail) + "-" + getString(R.string.pay_wechat_no_install_or_low_version));

                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "未安装微信或微信版本过低");
                            reportPaymentEvent(payResultMap);
                            break;
                        case 2: //参数错误
                            ToastUtil.showBriefToastText(getApplication(),
                                    getString(R.string.pay_fail) + "-" + getString(R.string.pay_params_error));

                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "参数错误");
                            reportPaymentEvent(payResultMap);
                            break;
                        case 3: // 支付失败
                            ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_fail));
                            payResultMap.clear();
                            payResultMap.put("status", 0);//0
                            payResultMap.put("msg", "支付失败");
                            reportPaymentEvent(payResultMap);
                            break;
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug(className, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Handles only request code 123 with a cancel result, reporting it like the other cancel
        // paths. Every call still goes on to super.
        if (123 == requestCode) {
            if (resultCode == CheckoutActivityJava.RESULT_PAY_CANCELED) {
                ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_cancel));

                payResultMap.clear();
                payResultMap.put("status", 0);//0
                payResultMap.put("msg", "用户取消支付");
                reportPaymentEvent(payResultMap);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Tells the caller that no payment was completed before the default back handling closes
        // the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_title_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.id_btn_confirm_buy) {
            // With an order loaded the payment starts at once. Otherwise the order is fetched in
            // mode 2, so orderHandler starts the payment as soon as it arrives.
            if (payOrder != null) {
                // 直接调用支付
                startPayment(payOrder);
            } else {
                // 先请求订单，待请求完成后用返回的支付订单直接支付
                requestPayOrder(selectedWay, 2);
            }
        } else if (v.getId() == R.id.pay_show_detail) {
            // Flips the panel, showing the down arrow when expanded and the up arrow when
            // collapsed.
            mDetailIsShow = !mDetailIsShow;
            mPriceDetailLayout.setVisibility(mDetailIsShow ? View.VISIBLE : View.GONE);
            mDetailArrowImage.setBackgroundResource(mDetailIsShow ? R.drawable.pay_detail_down : R.drawable.pay_detail_up);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.aty_select_pay);

        Intent intent = getIntent();
        if (intent != null) {
            // selectedWay may come back null when the extra is missing. init checks it with
            // TextUtils.isEmpty and then defaults it to the first listed way.
            selectedWay = intent.getStringExtra(EXTRA_SELECTED_WAY);
            placeCode = intent.getStringExtra(EXTRA_PLACE);
            orderParams = (OrderFields) intent.getSerializableExtra(EXTRA_ORDER_INFO);

            if (PLACE_GOODS.equals(placeCode)) {
                placeType = "MALL";
            } else if (PLACE_VIP.equals(placeCode)) {
                placeType = "VIP";
            }
        }

        // The order matters: init binds the views that initPriceViews writes to, and it fills
        // mList, which loadPayMetadata reads.
        init();
        initPriceViews();
        loadPayKeys();
        loadPayMetadata();

        // 按上次更新时间判断是否需要在后台更新支付资源
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            // Logged-in users get a silent resource refresh (type 0) when VpnUtils.isUpdateDue
            // judges the stored timestamp old enough. A missing timestamp defaults to 0.
            long lastTime = VpnUtils.getPrefLong(getApplicationContext(), "key_pay_resource_update", 0l);
            boolean isToGet = VpnUtils.isUpdateDue(lastTime);
            if (isToGet) {
                loadPayResource(0);
            }
        }

        // The launcher is registered inside onCreate because AndroidX requires registration before
        // the activity is started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancel from checkout is toasted and reported as status 0, while a success
                // closes this screen.
                if (result.getResultCode() == CheckoutActivityJava.RESULT_PAY_CANCELED) {
                    ToastUtil.showBriefToastText(getApplication(), getString(R.string.pay_cancel));

                    payResultMap.clear();
                    payResultMap.put("status", 0);//0
                    payResultMap.put("msg", "用户取消支付");
                    reportPaymentEvent(payResultMap);
                } else if (result.getResultCode() == CheckoutActivityJava.RESULT_PAY_SUCCEEDED) {
                    finish();
                }
            }
        });
    }

    @Override
    @TutorDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every early exit below still calls trackListView, matching the call at the end, so each
        // tap is tracked once.
        if (position < 0 || position >= mList.size()) {
            TutorDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        if ("ALI_SUBSCRIPTION".equalsIgnoreCase(selectedWay)) {
            TutorDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        PayWay way = mList.get(position);

        // The PAYPAL and PAYPAL_CREDIT entries only show a note dialog and never become the
        // selection, so no order is fetched for them here.
        if (way.getName().equalsIgnoreCase("PAYPAL") || way.getName().equalsIgnoreCase("PAYPAL_CREDIT")) {
            PaypalNoteDlg dlg = new PaypalNoteDlg(this);
            dlg.setTitleText(getString(R.string.pay_paypal_note), true);
            dlg.setConfirmText(getString(R.string.pay_copy_url));
            dlg.setSureClickListener(new PaypalNoteDlg.onSureClickListener() {
                @Override
                public void onSure(String content) {


                    AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "PayPal支付提示", "复制");

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The confirm button of the dialog copies a fixed site address to the
                    // clipboard and tracks the click.
                    ClipData clip = ClipData.newPlainText("Label", "https://www.app-site.example/");
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showBriefToastRes(getApplicationContext(), R.string.pay_copy_url_success);

                }
            });

            dlg.setCancelClickListener(new PaypalNoteDlg.onCancelClickListener() {
                @Override
                public void onCancel() {
                    AnalyticsTracker.trackAlertPopupClick(getApplicationContext(), "PayPal支付提示", "其他");

                }
            });
            AnalyticsTracker.trackAlertPopup(getApplicationContext(), "PayPal支付提示");
            dlg.show();
            TutorDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }

        // 支付方式未变
        if (selectedWay.equalsIgnoreCase(way.getName()) && payOrder != null) {
            TutorDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }

        // 记录支付方式名
        selectedWay = way.getName();

        selectedDesc = way.getDecs();
        // 选择支付方式
        mPayWayAdp.setSelectWay(way.getName());

        // Clearing the order makes a confirm tap made before the new order arrives go through
        // requestPayOrder in mode 2, instead of paying with the previous way's order.
        payOrder = null;
        mSumPriceTextView.setText("");

        // 请求订单
        requestPayOrder(selectedWay, 1);

        mPayWayAdp.setSelectWay(way.getName());

        // 保存用户支付方式
        if (PLACE_GOODS.equalsIgnoreCase(placeCode)) {
            VpnUtils.putPrefString(this, "buy_goods_select_way", way.getName());

        } else if (PLACE_VIP.equalsIgnoreCase(placeCode)) {
            VpnUtils.putPrefString(this, "buy_vip_select_way", way.getName());
        }

        mConfirmBuyTv.setClickable(true);
        mConfirmBuyTv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_pay_bottom_btn));
        TutorDataAutoTrackHelper.trackListView(parent, view, position);

    }

    public void initWebView() {
        // The previous page is destroyed before a new one is made. The new page is never attached
        // to a layout here, since it exists only to run pay2.html from assets with JavaScript
        // enabled.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes PayJsBridge to page script under the name HtmlViewer.
        webView.addJavascriptInterface(new PayJsBridge(), "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil2.debug(className, "initPayTracking2 结束");
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/pay2.html");
        TutorDataAutoTrackHelper.loadUrl2(webView, "file:///android_asset/pay2.html");
    }

    public void startAlipaySubscription(long orderId, String goodsCode, String signStr) {

        String url = null;
        try {
            LogUtil2.debug(className, "encode before = " + signStr);
            // The signed string is URL-encoded before it goes into the sign_params query of the
            // alipays deep link.
            url = URLEncoder.encode(signStr, "utf-8");
            LogUtil2.debug(className, "encode = alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + url));
        // On a successful hand-off this screen closes. If no app can handle the link,
        // startActivity throws and a subscription-failure toast is shown instead.
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.my_vip_subscription_fail_2));
        }
    }

    /**
     * Calls the page's setData with sale price, order code, goods code, user id and app version,
     * each placed inside double quotes, and then calls registerSale. The payWay argument is only
     * logged. This needs the webView built by initWebView, which startPayment creates before the
     * WEIXIN and ALIPAY flows.
     */
    public void notifyWebSale(String payWay) {
        String text = payWay;
        LogUtil2.debug(className, "支付方式跟踪 21 " + text);
        String goodsCode = orderParams.getGoodsCode();

        String url = "javascript:setData(\"" + orderParams.getSalePrice() + "\", \"" + orderParams.getOrderCode() + "\", \"" + goodsCode + "\", \"" + UserSession.getInstance().getUserId(getApplicationContext()) + "\", \"" + DeviceInfo.getVersionName(getApplicationContext()) + "\")";
        LogUtil2.debug(className, "网页源码 2: " + url);
        webView.loadUrl(url);
        TutorDataAutoTrackHelper.loadUrl2(webView, url);
        webView.loadUrl("javascript:registerSale()");
        TutorDataAutoTrackHelper.loadUrl2(webView, "javascript:registerSale()");

        JSONObject params = new JSONObject();

        String priceStr = orderParams.getSalePrice();
        double salePriceInt = 0.0;
        if (!TextUtils.isEmpty(priceStr)) {
            try {
                salePriceInt = Double.valueOf(priceStr);
            } catch (Exception ignored) {
            }
        }

        if (salePriceInt > 0) {
            try {
                params.put("value", (int) salePriceInt * 100);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * The method is reachable from page script as HtmlViewer.showToast and only logs its three
     * arguments.
     */
    private class PayJsBridge {

        /**
         * 注意： 原生与 JS 交互的安全问题：
         * ● 对从 WebView 加载的网页进行限制（例如，限制为使用 HTTPS 加载网页，而不使用 HTTP）。
         * ● 对所有页面使用 HTTPS。
         */
        @JavascriptInterface
        public void showToast(String TotalCost, String OrderID, String ProductID) {

            LogUtil2.debug(className, "网页源码 2 TotalCost=" + TotalCost + "  OrderID=" + OrderID + "  ProductID=" + ProductID);
        }
    }

    /**
     * Fetches platform keys on a background thread. On status 1 with fields it sets the three key
     * fields and persists them through AppDataHelper. A type 0 call then returns without posting
     * anything, so a background refresh stays silent. Failures post 4097 for no reply, 4098 for no
     * fields, or the server status with its message.
     */
    private void loadPayResource(int type) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                ServerApi serverApi = new ServerApi();
                ServerData<PayResource> serverData = serverApi.getPayResource(getApplicationContext());
                Message msg = payResourceHandler.obtainMessage();
                msg.arg1 = type;
                if (serverData != null) {
                    if (serverData.getStatus() == 1) {
                        if (serverData.getFields() != null) {
                            // 保存密钥
                            publishKey = serverData.getFields().getPublishKey();
                            wechatAppId = serverData.getFields().getAppId();
                            wechatGlobalAppId = serverData.getFields().getWxGlobalappId();
                            AppDataHelper.savePayResource(getApplicationContext(), serverData.getFields());
                            msg.what = 1;
                            if (type == 0) {
                                return;
                            }
                        } else {
                            msg.what = 4098;
                        }
                    } else {
                        msg.what = serverData.getStatus();
                        msg.obj = serverData.getMsg();
                    }
                } else {
                    msg.what = 4097;
                }
                payResourceHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The hidden tracking page is destroyed along with the activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
