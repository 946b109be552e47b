// Stand-in for Stripe's Android SDK (a billing service, not rebuilt): keeps the publishable key that the app configures.
package com.stripe.android;

import android.content.Context;

/**
 * Holds the publishable key given at start-up. Stripe uses it when a request names no key of its
 * own.
 */
public class PaymentConfiguration {

    private static volatile String publishableKey;

    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }

    static String publishableKey() {
        return publishableKey;
    }
}
