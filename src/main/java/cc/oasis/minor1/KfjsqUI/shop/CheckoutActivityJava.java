/*
 * Collects a card number, expiry and CVC in a layout built in code, checks them with Stripe's Card
 * model, turns the card into a token with the publishable key, then has PaymentUtil verify the
 * payment on a background thread. onCreate reads and checks the extras before any view exists.
 * pay() validates the card, shows the shared progress dialog and asks Stripe for a token. The
 * token's success callback calls verify(), which hands verifyHandler to processPayment so the
 * outcome is handled on the main thread. That progress dialog is closed by either the token error
 * or verifyHandler.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.EventParams;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.VerifyData;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.PaymentUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Card checkout of a Stripe payment. The caller passes the order ("order_params"), its event
 * params ("param_event"), the publishable key ("param_publish_key") and the payment's client
 * secret ("param_client_secret"). The card is turned into a token and the server verifies the
 * payment with it; the result code is RESULT_PAY_SUCCEEDED once the server accepts the payment,
 * else RESULT_PAY_CANCELED (also when the user leaves the screen).
 */
public class CheckoutActivityJava extends KfjsqBaseActivity {

    /**
     * Both codes sit above Activity.RESULT_FIRST_USER, so they cannot clash with RESULT_OK or
     * RESULT_CANCELED; with RESULT_FIRST_USER at 1 they are 2 and 3.
     */
    public static final int RESULT_PAY_CANCELED = RESULT_FIRST_USER + 1;
    public static final int RESULT_PAY_SUCCEEDED = RESULT_FIRST_USER + 2;

    /**
     * Platform name handed to PaymentUtil.processPayment with every verification.
     */
    private static final String PAY_PLATFORM = "STRIPE";

    /**
     * Filled from the intent extras in onCreate; eventParams may stay null, and verify() then
     * falls back to empty values.
     */
    private OrderFields orderFields;
    private EventParams eventParams;
    private String publishKey;
    private String clientSecret;

    private EditText cardNumberEdit;
    private EditText monthEdit;
    private EditText yearEdit;
    private EditText cvcEdit;

    /**
     * Shown in pay() before the token request and cancelled either by the token error callback or
     * by verifyHandler, so it spans both network steps.
     */
    private final AppMessageKfjsq progressMessage = new AppMessageKfjsq();

    /** The server's answer to the payment check: 1 paid, 257 no reply, else its status. */
    private final Handler verifyHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cancelled before branching so that every outcome, success or failure, removes the
            // progress dialog.
            progressMessage.cancelProgress();
            if (msg.what == 1) {
                setResult(RESULT_PAY_SUCCEEDED);
                // Only success ends the screen; every other branch leaves it open for another try,
                // and the result stays RESULT_PAY_CANCELED from onCreate.
                finish();
            } else if (msg.what == 257) {
                ToastUtil.showBriefToastText(CheckoutActivityJava.this, getString(R.string.common_bad_net));
            } else if (msg.what == -5 || msg.what == -12) {
                // The codes -5 and -12 get their own handling in showServerStatusError instead of
                // the generic failure toast.
                showServerStatusError(msg.what);
            } else {
                // msg.obj is appended only when it is a String; anything else leaves just the
                // pay_fail text.
                String text = msg.obj instanceof String ? (String) msg.obj : "";
                ToastUtil.showBriefToastText(CheckoutActivityJava.this, getString(R.string.pay_fail) + " " + text);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is set first, so leaving by back press or by the parameter check
        // below reports a cancel; only verifyHandler's success branch overrides it.
        setResult(RESULT_PAY_CANCELED);
        orderFields = (OrderFields) getIntent().getSerializableExtra("order_params");
        eventParams = (EventParams) getIntent().getSerializableExtra("param_event");
        publishKey = getIntent().getStringExtra("param_publish_key");
        clientSecret = getIntent().getStringExtra("param_client_secret");
        // orderFields is needed later for the coupon id and the verification call, and the client
        // secret goes to the server with the token.
        if (orderFields == null || TextUtils.isEmpty(clientSecret)) {
            ToastUtil.showBriefToastText(this, getString(R.string.pay_fail) + "-" + getString(R.string.pay_params_error));
            finish();
            // Returning here skips setContentView, so the input fields stay null; the activity is
            // already finishing.
            return;
        }
        setContentView(buildContent());
    }

    private View buildContent() {
        // 16dp is converted to pixels once and used as padding on all four sides.
        int padding = DeviceInfo.dp2px(this, 16);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(getString(R.string.stripe_pay_title));
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        cardNumberEdit = addInput(content, "Card number", InputType.TYPE_CLASS_NUMBER, 19);

        LinearLayout expiry = new LinearLayout(this);
        expiry.setOrientation(LinearLayout.HORIZONTAL);
        // Inside the horizontal row, addInput gives MM and YY zero width and weight 1 each, so
        // they split the row evenly.
        monthEdit = addInput(expiry, "MM", InputType.TYPE_CLASS_NUMBER, 2);
        yearEdit = addInput(expiry, "YY", InputType.TYPE_CLASS_NUMBER, 2);
        content.addView(expiry);

        // The password variation masks the digits as they are typed; at most 4 are accepted.
        cvcEdit = addInput(content, "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4);

        Button payButton = new Button(this);
        payButton.setText(getString(R.string.order_pay));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        content.addView(payButton);
        return content;
    }

    /**
     * Sizes the field by the parent's orientation: in a horizontal parent width 0 with weight 1,
     * in a vertical one full width with weight 0. The length filter array replaces any filters the
     * EditText had.
     */
    private EditText addInput(LinearLayout parent, String hint, int inputType, int maxLength) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        boolean horizontal = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(edit, new LinearLayout.LayoutParams(horizontal ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, horizontal ? 1f : 0f));
        return edit;
    }

    private void pay() {
        // parse() yields null for a blank or non-numeric month or year, and the Card is built with
        // whatever it returns.
        Card card = new Card.Builder(cardNumberEdit.getText().toString(), parse(monthEdit), parse(yearEdit),
                cvcEdit.getText().toString()).build();
        // Number and CVC are checked before the expiry, so a card with both a bad number and a bad
        // date shows only stripe_info_empty.
        if (!card.validateNumber() || !card.validateCVC()) {
            ToastUtil.showBriefToastText(this, getString(R.string.stripe_info_empty));
            return;
        }
        if (!card.validateExpiryDate()) {
            ToastUtil.showBriefToastText(this, getString(R.string.stripe_valid_date) + getString(R.string.stripe_expiry_date_error));
            return;
        }
        // The progress dialog opens only after local validation passes, so a rejected card shows a
        // toast without the progress dialog.
        progressMessage.showProgress(this);
        // createToken answers through the callback; onError closes the progress itself, while
        // onSuccess leaves it open for verifyHandler.
        new Stripe(this).createToken(card, publishKey, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                progressMessage.cancelProgress();
                ToastUtil.showBriefToastText(CheckoutActivityJava.this,
                        getString(R.string.pay_fail) + " " + error.getMessage());
            }

            @Override
            public void onSuccess(Token token) {
                verify(token.getId());
            }
        });
    }

    /**
     * Packs the token id and the payment's client secret, with edition "INTERNATIONAL", for the
     * server's check.
     */
    private void verify(String tokenId) {
        final VerifyData verifyData = new VerifyData();
        verifyData.setEdition("INTERNATIONAL");
        verifyData.setId(tokenId);
        verifyData.setClientSecret(clientSecret);
        // Event values are read on the calling thread into finals for the Runnable; with no
        // eventParams they become "", 0 and "".
        final String category = eventParams != null ? eventParams.getPlaceType() : "";
        final double salePrice = eventParams != null ? eventParams.getSalePrice() : 0;
        final String currency = eventParams != null ? eventParams.getCurrency() : "";
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background executor; verifyHandler is bound to the main looper, so
                // messages sent to it are handled on the main thread.
                PaymentUtil.processPayment(getApplicationContext(), verifyData, orderFields, PAY_PLATFORM, verifyHandler,
                        category, salePrice, currency, orderFields.getCouponId());
            }
        });
    }

    /**
     * Trims, then parses: " 7 " gives 7, while "" or "1a" throw NumberFormatException and give
     * null.
     */
    private static Integer parse(EditText edit) {
        try {
            return Integer.valueOf(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
