// Stand-in for the Tencent GDT ad SDK (not served by any registry): an interstitial placement; every load reports no fill on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    /** Code given with every failed load: no ad network is there to fill the placement. */
    public static final int ERROR_NO_FILL = 5004;

    private final String posId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int videoPlayPolicy;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setMinVideoDuration(int seconds) {
        this.minVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        this.maxVideoDuration = seconds;
    }

    public void setVideoPlayPolicy(int policy) {
        this.videoPlayPolicy = policy;
    }

    public void loadAD() {
        Log.d("UnifiedInterstitialAD", "load " + posId + " " + videoOption + ", video " + minVideoDuration
                + "-" + maxVideoDuration + " s, policy " + videoPlayPolicy);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(ERROR_NO_FILL, "no fill for " + posId + ": no ad network in this build"));
                }
            }
        });
    }

    /** Drops a pending load answer and the listener. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
