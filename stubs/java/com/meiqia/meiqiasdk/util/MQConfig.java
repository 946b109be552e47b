// Stand-in for the Meiqia customer-service SDK (not served by any registry): the chat screen's look, and set-up of the service; no service can be reached, so init() fails on the main thread.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    /** Code given when the service cannot be reached. */
    public static final int ERROR_NO_SERVICE = -1;

    public static final UI ui = new UI();

    private MQConfig() {
    }

    public static class UI {
        public int backArrowIconResId;
        public int titleBackgroundResId;
        public int titleTextColorResId;
    }

    public static void init(Context context, final String appKey, final OnInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(ERROR_NO_SERVICE, "customer service for app key " + appKey + " cannot be reached: no service in this build");
            }
        });
    }
}
