// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): a splash placement; every load reports no fill on the main thread, so it is never ready.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {

    private static final String TAG = "ATSplashAd";

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> localExtra = new HashMap<>();
    private ATSplashExListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.d(TAG, "entered scenario '" + scenarioId + "' of " + placementId);
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    public boolean isAdReady() {
        return false;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdError(AdError.noFill(placementId));
                }
            }
        });
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show(Activity activity, ViewGroup container) {
        Log.w(TAG, "no ad ready for placement " + placementId);
    }

    public void show(Activity activity, ViewGroup container, ATSplashSkipInfo skipInfo) {
        show(activity, container);
    }

    /** Drops a pending load answer and the listener, so nothing reaches a destroyed screen. */
    public void onDestory() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
