// Stand-in for the Umeng share/sign-in SDK (not served by any registry): no platform app can be reached, so every platform reads as not installed and every authorization request fails on the main thread with "2008" (not installed) in its message.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Error code for a platform app that is not installed; callers look for it in the error message. */
    static final int ERROR_NOT_INSTALLED = 2008;
    static final int ACTION_DELETE = 1;
    static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        failAuth(platform, ACTION_GET_PROFILE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        failAuth(platform, ACTION_DELETE, listener);
    }

    /** No platform screen is ever started here, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops callbacks that have not been delivered yet. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new IllegalStateException(ERROR_NOT_INSTALLED + ": " + platform + " is not installed on this device");
    }

    private void failAuth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, action, notInstalled(platform));
            }
        });
    }
}
