// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): an interstitial placement; every load reports no fill on the main thread, so it is never ready.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.AdError;

public class ATInterstitial {

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(AdError.noFill(placementId));
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show(Activity activity) {
        Log.w("ATInterstitial", "no ad ready for placement " + placementId);
    }
}
