// Stand-in for AppsFlyer's optional licence-check (LVL) module (not served by any registry): the AppsFlyer SDK on the
// class path refers to it, and a JVM cannot load the SDK's classes while it is missing. A phone without the store's
// licensing service cannot check the licence, so every check reports that failure to the listener.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        if (listener != null) {
            listener.onLvlFailure(new Exception("licensing service not available (nonce " + nonce + ")"));
        }
    }
}
