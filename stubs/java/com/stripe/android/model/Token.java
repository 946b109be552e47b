// Stand-in for Stripe's Android SDK (a billing service, not rebuilt): a card token, which this build never issues.
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
