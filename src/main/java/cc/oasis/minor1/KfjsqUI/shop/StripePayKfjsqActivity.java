/*
 * Collects card details for one order, checks them locally, turns them into a Stripe token and
 * passes that token to a background verify task. The order, event parameters and publishable key
 * arrive as Intent extras. onCreate first restores a card saved for the current user so initViews
 * can prefill it, then creates a hidden WebView on a bundled page that trackPayment feeds sale
 * data through JavaScript. The month and year fields open a date picker, and the confirm button
 * runs validateAndSubmit, which calls createToken. Every failure in createToken cancels the
 * progress and reports a ConfirmPayment event through reportPaymentEvent.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.EventParams;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.StripeCardInfo;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.KfjsqUI.PayConfirmActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AppInfoUtil;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.ClearEditTextKfjsq;
import cc.oasis.minor1.viewKfjsq.cardview.DateUtils;
import cc.oasis.minor1.viewKfjsq.cardview.KfjsqCardNumberView;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.qq.gdt.action.GDTAction;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StripePayKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {

    static final String TAG = "StripePayKfjsqActivity";
    public static final String EXTRA_ORDER_PARAMS = "order_params";
    public static final String EXTRA_ORDER_DESC = "order_desc";
    public static final String EXTRA_PUBLISH_KEY = "param_publish_key";
    public static final String EXTRA_EVENT = "param_event";
    public static int REQUEST_CODE_PAY = 0x7b;
    /**
     * Result code set by the back button in onClick, so the caller can tell a back-out from other
     * results.
     */
    public static int RESULT_BACK_CODE = 0x1c8;

    private ClearEditTextKfjsq holderNameEdit;
    private ClearEditTextKfjsq cvcEdit;

    TextView validMonthView;
    TextView validYearView;
    private KfjsqCardNumberView cardNumberView;
    private TextView confirmPayButton;
    /**
     * Card restored from preferences by restoreSavedCard. It stays null when nothing is stored or
     * parsing fails, and it is only used to prefill the form in initViews.
     */
    private StripeCardInfo savedCardInfo;

    private String reservedPrefix = "";
    private String reservedSuffix = "";
    private String reservedKey;
    private String reservedValue, reservedLabel, reservedNote, reservedTitle;
    OrderFields orderFields;
    EventParams eventParams;
    private String cardNumber;
    private WebView payWebView;
    /**
     * Selected expiry month and year. Zero means not yet chosen, which validateAndSubmit rejects;
     * createToken treats the year as a four-digit value.
     */
    int validMonth, validYear;
    private String pendingEmail, pendingPhone;

    private String publishKey;
    private String holderName;

    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                // Returns RESULT_BACK_CODE with an Intent that carries no extras, then closes the
                // screen.
                Intent intent = new Intent(this, StripePayKfjsqActivity.class);
                setResult(RESULT_BACK_CODE, intent);
                finish();
                break;
            case R.id.id_tv_valid_month:
                // Month and year share one picker fragment; only the second argument differs
                // between the two cases.
                showDatePicker(validMonth, 257);
                break;
            case R.id.id_tv_valid_year:
                showDatePicker(validYear, 258);
                break;
            case R.id.id_confirm_pay:
                validateAndSubmit();
                break;
        }
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initViews() {
        Intent intent = getIntent();
        eventParams = (EventParams) intent.getSerializableExtra(EXTRA_EVENT);
        orderFields = (OrderFields) intent.getSerializableExtra(EXTRA_ORDER_PARAMS);
        publishKey = intent.getStringExtra(EXTRA_PUBLISH_KEY);

        if (orderFields == null || TextUtils.isEmpty(orderFields.getGoodsName())) {
            finish();
        }

        TextView titleText = findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.stripe_pay_title));

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        confirmPayButton = findViewById(R.id.id_confirm_pay);
        holderNameEdit = findViewById(R.id.id_spe_holder_name);
        cardNumberView = findViewById(R.id.id_spe_card_id);
        cvcEdit = findViewById(R.id.id_spe_cvc);
        validMonthView = findViewById(R.id.id_tv_valid_month);
        validYearView = findViewById(R.id.id_tv_valid_year);

        validMonthView.setOnClickListener(this);
        validYearView.setOnClickListener(this);
        confirmPayButton.setOnClickListener(this);

        // The saved card is applied only when it belongs to the signed-in user. The expiry is
        // copied only when both month and year are positive; otherwise the fields stay at zero and
        // the user must pick them.
        if (savedCardInfo != null && savedCardInfo.getUserId() == UserSession.getInstance().getUserId(this.getApplicationContext())) {
            cardNumberView.setText(savedCardInfo.getCardNum());
            if (savedCardInfo.getMonthInt() > 0 && savedCardInfo.getYearInt() > 0) {
                validMonth = savedCardInfo.getMonthInt();
                validYear = savedCardInfo.getYearInt();
            }
        }
    }

    /**
     * Reads the encoded string written by saveCardInfo, decodes it with the same PrefsUtil flag
     * and parses it as StripeCardInfo. An empty value at either step, or a null parse result,
     * leaves savedCardInfo untouched.
     */
    private void restoreSavedCard() {
        String json = PrefsUtil.getString(getApplicationContext(), "key_stripe_card_info", "");
        if (!TextUtils.isEmpty(json)) {
            json = PrefsUtil.decode(json, false);
            if (!TextUtils.isEmpty(json)) {
                StripeCardInfo cardInfo = JsonUtil.fromJson(json, StripeCardInfo.class);
                if (cardInfo != null) {
                    savedCardInfo = cardInfo;
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: card number, month,
     * year, expiry date, then CVC. The holder name is read into its field but not checked. Only
     * when every check passes is the progress shown and createToken called, and createToken then
     * cancels the progress on its failure paths.
     */
    private void validateAndSubmit() {
        Editable holderNameText = holderNameEdit.getText();
        holderName = holderNameText == null ? null : holderNameText.toString().trim();
        Editable cardNumberText = cardNumberView.getText();
        cardNumber = cardNumberText == null ? null : cardNumberText.toString().trim();
        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showBriefToastText(this, cardNumberView.getHint() + getString(R.string.stripe_info_empty));
            return;
        }
        if (validMonth <= 0) {
            ToastUtil.showBriefToastText(this, getString(R.string.common_pls_select) + getString(R.string.date_month));
            return;
        }
        if (validYear <= 0) {
            ToastUtil.showBriefToastText(this, getString(R.string.common_pls_select) + getString(R.string.date_year));
            return;
        }
        // DateUtils decides whether the picked month and year are still valid; the CVC is only
        // examined when they are.
        if (DateUtils.isExpiryDataValid(validMonth, validYear)) {
            Editable cvcEditText = cvcEdit.getText();
            String cvcNumber = cvcEditText == null ? null : cvcEditText.toString().trim();
            if (TextUtils.isEmpty(cvcNumber)) {
                ToastUtil.showBriefToastText(this, cvcEdit.getHint() + getString(R.string.stripe_info_empty));
            } else {
                messageHelper.showProgress(this);
                createToken(cardNumber, cvcNumber);
            }
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.stripe_valid_date) + getString(R.string.stripe_expiry_date_error));
        }
    }

    /**
     * Skips storage when the user id is negative. Otherwise it stores the card number as typed,
     * the expiry and the user id as JSON, encoded through PrefsUtil under the same key that
     * restoreSavedCard reads.
     */
    final void saveCardInfo() {
        if (UserSession.getInstance().getUserId(this.getApplicationContext()) < 0) {
            return;
        }
        StripeCardInfo cardInfo = new StripeCardInfo();
        cardInfo.setCardNum(cardNumberView.getText().toString().trim());
        cardInfo.setMonthInt(validMonth);
        cardInfo.setYearInt(validYear);
        cardInfo.setUserId(UserSession.getInstance().getUserId(this.getApplicationContext()));
        String json = JsonUtil.toJson(cardInfo);
        String cardInfoJson = PrefsUtil.encode(json, false);
        PrefsUtil.putString(this.getApplicationContext(), "key_stripe_card_info", cardInfoJson);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_stripe_pay);
        // Order matters here. restoreSavedCard must fill savedCardInfo before initViews reads it,
        // and the WebView must exist before trackPayment or onDestroy use it.
        restoreSavedCard();
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // payWebView is always created in onCreate, so it is set here; any pending load is stopped
        // before the view is destroyed.
        payWebView.stopLoading();
        payWebView.destroy();
        super.onDestroy();
    }

    /**
     * The WebView is not added to any layout here. It only runs the bundled pay.html page with
     * JavaScript enabled, exposes JsBridge to it as HtmlViewer and uses StripePayWebViewClient for
     * navigation callbacks.
     */
    public void initWebView() {
        payWebView = new WebView(this);
        WebSettings settings = payWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        payWebView.addJavascriptInterface(new JsBridge(), "HtmlViewer");
        payWebView.setWebViewClient(new StripePayWebViewClient(this));
        payWebView.loadUrl("file:///android_asset/pay.html");
    }

    private class JsBridge {
        JsBridge() {}

        /**
         * Callable from the page's JavaScript through HtmlViewer; it only logs the three values it
         * receives.
         */
        @JavascriptInterface
        public void showToast(String TotalCost, String OrderID, String ProductID) {
            Logger.log(TAG, "网页源码 TotalCost=" + TotalCost + "  OrderID=" + OrderID + "  ProductID=" + ProductID);
        }
    }

    /**
     * Any picker already shown under the dataFrag tag is removed in the same transaction, so only
     * one exists at a time. Adding to the back stack lets Back pop the new one, and
     * StripePayDateListener receives the selection.
     */
    private void showDatePicker(int date, int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dataFrag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DatePickerKfjsqFragment picker = DatePickerKfjsqFragment.newInstance(date, type);
        picker.setOnDateSelectedListener(new StripePayDateListener(this));
        picker.show(ft, "dataFrag");
    }

    /**
     * Builds the verify request from the token: edition MINOR, the goods name as description when
     * the order exists, and the card number with all whitespace removed. For example, "4242 4242
     * 4242 4242" becomes "4242424242424242". trackPayment runs before the request is queued on
     * BackgroundExecutor.
     */
    void submitToken(String token) {
        VerifyData verifyData = new VerifyData();
        verifyData.setEdition("MINOR");;
        verifyData.setToken(token);
        if (orderFields != null) {
            verifyData.setDescription(orderFields.getGoodsName());
        }
        if (!TextUtils.isEmpty(cardNumber)) {
            verifyData.setPayAccount(cardNumber.replaceAll("\\s*", ""));
        }
        trackPayment("信用卡支付");
        BackgroundExecutor.execute(new StripePayVerifyTask(this, verifyData));
    }

    public void trackPayment(String platform) {
        Logger.log(TAG, "支付方式跟踪 1 " + platform);
        // Adapts the goods name for the page; for example, "30天*1" becomes "30d".
        String replaceTime = orderFields.getGoodsName().replace("天", "d").replace("*1", "");
        // Each value is passed as an escaped JS string literal
        String js = "javascript:setData(" + JSONObject.quote(String.valueOf(orderFields.getSalePrice())) + ", "
                + JSONObject.quote(String.valueOf(orderFields.getOrderCode())) + ", "
                + JSONObject.quote(replaceTime) + ", "
                + JSONObject.quote(String.valueOf(UserSession.getInstance().getUserId(this.getApplicationContext()))) + ", "
                + JSONObject.quote(String.valueOf(AppInfoUtil.getEdition(getApplicationContext()))) + ")";
        Logger.log(TAG, "网页源码: " + js);
        // setData is loaded first so the page holds the order values when registerSale runs.
        // Neither load returns a result to this code.
        payWebView.loadUrl(js);
        payWebView.loadUrl("javascript:registerSale()");
        Logger.log(TAG, "支付方式跟踪 2 " + replaceTime);
        JSONObject customData = new JSONObject();
        // The price goes to GDTAction in cents, rounded, so "19.99" gives 1999. An unparsable or
        // non-positive price leaves customData empty, and the PURCHASE action is still logged.
        String price = orderFields.getSalePrice();
        if (!TextUtils.isEmpty(price)) {
            double priceValue = 0;
            try {
                priceValue = Double.valueOf(price);
            } catch (Exception e) { }
            if (priceValue > 0) {
                try {
                    customData.put("value", (int) Math.round(priceValue * 100));
                } catch (Exception e) { }
            }
        }
        GDTAction.logAction("PURCHASE", customData);
    }

    /**
     * Expects validYear as a four-digit year and passes only its last two digits to Stripe, so
     * 2027 becomes 27. A year string shorter than four characters makes substring throw.
     */
    public void createToken(String cardNumber, String cvc) {
        String yr = String.valueOf(validYear);
        int exp_year = Integer.parseInt(yr.substring(2, 4));
        Card cardParams = new Card.Builder(cardNumber, validMonth, exp_year, cvc)
                .build();
        boolean isCardValid = cardParams.validateCard();
        // Only a fully valid card is sent to Stripe, with the publishable key from the Intent, and
        // the result arrives in StripePayTokenCallback. If the call itself throws, the progress is
        // cancelled, the error message is shown and a failed event is reported.
        if (isCardValid) {
            try {
                new Stripe(this).createToken(cardParams, publishKey, new StripePayTokenCallback(this));
            } catch (Exception e) {
                messageHelper.cancelProgress();
                ToastUtil.showBriefToastText(this, getResources().getString(R.string.pay_fail) + " \n " + e.getMessage());
                Logger.log(TAG, "createToken失败");
                Map<String, Object> payEvent = new HashMap<>(16);
                payEvent.put("status", 0);
                payEvent.put("msg", e.getMessage());
                reportPaymentEvent(payEvent);
            }
        } else if (!cardParams.validateNumber()) {
            ToastUtil.showBriefToastText(this, "The card number that you entered is invalid");
            messageHelper.cancelProgress();
            Map<String, Object> payEvent = new HashMap<>(16);
            payEvent.put("status", 0);
            payEvent.put("msg", "The card number that you entered is invalid");
            reportPaymentEvent(payEvent);
        } else if (!cardParams.validateExpiryDate()) {
            ToastUtil.showBriefToastText(this, "The expiration date that you entered is invalid");
            messageHelper.cancelProgress();
            Map<String, Object> payEvent = new HashMap<>(16);
            payEvent.put("status", 0);
            payEvent.put("msg", "The expiration date that you entered is invalid");
            reportPaymentEvent(payEvent);
        } else if (!cardParams.validateCVC()) {
            ToastUtil.showBriefToastText(this, "The CVC code that you entered is invalid");
            messageHelper.cancelProgress();
            Map<String, Object> payEvent = new HashMap<>(16);
            payEvent.put("status", 0);
            payEvent.put("msg", "The CVC code that you entered is invalid");
            reportPaymentEvent(payEvent);
        } else {
            ToastUtil.showBriefToastText(this, "The card details that you entered are invalid");
            messageHelper.cancelProgress();
            Map<String, Object> payEvent = new HashMap<>(16);
            payEvent.put("status", 0);
            payEvent.put("msg", "The card details that you entered are invalid");
            reportPaymentEvent(payEvent);
        }
    }

    /**
     * Shows and cancels the progress indicator used by validateAndSubmit and createToken.
     */
    AppMessageKfjsq messageHelper = new AppMessageKfjsq();
    /**
     * Created together with the activity, so it is bound to the looper of the thread that
     * constructs it; StripePayHandlerCallback handles its messages.
     */
    Handler uiHandler = new Handler(new StripePayHandlerCallback(this));

    private void showChoiceDialog(Context context, String[] strings, DialogInterface.OnClickListener listener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

    /**
     * Opens the confirmation screen for the given order id and finishes this one, so Back from
     * there does not return to the card form.
     */
    void openConfirmPage(long orderId) {
        Intent intent = new Intent(getApplicationContext(), PayConfirmActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Adds the order details to the given event and sends it as ConfirmPayment; nothing is sent
     * when the event or the order is null. The pay price is the sale price minus the preferential
     * amount, so "30.00" and "5.00" give 25.0. A parse failure in either price is caught and
     * logged, and the event is then not sent.
     */
    void reportPaymentEvent(Map<String, Object> payEvent) {
        if (payEvent == null) {
            return;
        }
        try {
            if (orderFields != null) {
                payEvent.put("pay_platform", "STRIPE");
                payEvent.put("goods_price", Double.valueOf(orderFields.getSalePrice()));
                payEvent.put("order_code", orderFields.getOrderCode());
                payEvent.put("discount_price", Double.valueOf(orderFields.getPreferential()));
                // A negative discount way is left out of the event.
                if (orderFields.getDiscountWay() >= 0) {
                    payEvent.put("discount_way", orderFields.getDiscountWay());
                }
                payEvent.put("goods_quantity", orderFields.getGoodsCount());
                payEvent.put("pay_price", Double.valueOf(orderFields.getSalePrice()) - Double.valueOf(orderFields.getPreferential()));
                trackEvent("ConfirmPayment", payEvent);
            }
        } catch (Exception e) {
            Logger.log(TAG, "上传事件失败");
        }
    }
}
