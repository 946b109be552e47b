// Stand-in for Stripe's Android SDK (a billing service, not rebuilt): the answer to a card token request.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
