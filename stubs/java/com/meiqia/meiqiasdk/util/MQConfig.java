// Stand-in for the Meiqia customer-service SDK (not served by any registry): the chat screen's look, and set-up of the service, which here is the conversation kept on the device (MQManager); init() answers on the main thread with this device's client id.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

public class MQConfig {

    /** Code given for a set-up without an app key. */
    public static final int ERROR_NO_APP_KEY = -1;

    private static String clientId;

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
        final String id;
        synchronized (MQConfig.class) {
            if (clientId == null) {
                clientId = UUID.randomUUID().toString();
            }
            id = clientId;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.length() == 0) {
                    callback.onFailure(ERROR_NO_APP_KEY, "no app key");
                } else {
                    callback.onSuccess(id);
                }
            }
        });
    }
}
