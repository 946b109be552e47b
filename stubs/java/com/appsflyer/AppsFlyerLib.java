// Stand-in for the AppsFlyer SDK (served, but it needs a real dev key and sends to its own servers, which no run may reach): events are kept in memory and logged; attribution reports that no attribution server answered.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        return this;
    }

    /** No attribution server is reachable, so a registered listener hears that the conversion data failed. */
    public void start(Context context) {
        final AppsFlyerConversionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onConversionDataFail("no attribution server");
                }
            });
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d(TAG, "event " + eventName + " " + values + " user " + customerUserId);
    }

    public void setAppId(String appId) {
        Log.d(TAG, "app id " + appId);
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
    }

    public void setDebugLog(boolean debug) {
    }

    public void setOaidData(String oaid) {
        Log.d(TAG, "oaid " + oaid);
    }

    public void setOutOfStore(String channel) {
        Log.d(TAG, "channel " + channel);
    }
}
