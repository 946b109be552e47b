// Stand-in for Stripe's Android SDK (a billing service, not rebuilt): card tokens are never issued, so every card payment ends unpaid.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.stripe.android.model.Card;

/**
 * Asks for a token of a card. The billing service is not part of this build: every request is
 * answered on the main thread with onError, telling why, and no token (and so no payment) is ever
 * made.
 */
public class Stripe {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    public void createToken(Card card, String publishableKey, final TokenCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("A callback is required to receive the token");
        }
        String key = TextUtils.isEmpty(publishableKey) ? PaymentConfiguration.publishableKey() : publishableKey;
        final String reason;
        if (TextUtils.isEmpty(key)) {
            reason = "No publishable key is configured";
        } else if (card == null || !card.validateCard()) {
            reason = "The card details that you entered are invalid";
        } else {
            reason = "Card payments are not available in this build";
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Exception(reason));
            }
        });
    }
}
