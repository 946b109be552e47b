// Stand-in for the NetEase captcha SDK (not served by any registry): validate() shows nothing and passes at once, answering on the main thread with onReady, onValidate("true", token, "") and onClose(VERIFY_SUCCESS_CLOSE).
// The token is deterministic: "captcha-<captchaId>-<n>", where n counts the checks of this process from 1, so a server stand-in can check it.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Captcha {

    public enum CloseType {
        VERIFY_SUCCESS_CLOSE
    }

    private static Captcha instance;

    private final AtomicInteger counter = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CaptchaConfiguration configuration;

    private Captcha() {
    }

    public static synchronized Captcha getInstance() {
        if (instance == null) {
            instance = new Captcha();
        }
        return instance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration config = configuration;
        if (config == null || config.listener == null) {
            Log.w("Captcha", "validate() without init or listener");
            return;
        }
        final String token = "captcha-" + config.captchaId + "-" + counter.incrementAndGet();
        if (config.debug) {
            Log.d("Captcha", "passing check " + token + " (" + config.languageType + ")");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                config.listener.onReady();
                config.listener.onValidate("true", token, "");
                config.listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
            }
        });
    }
}
