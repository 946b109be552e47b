// Stand-in for the Umeng share/sign-in SDK (not served by any registry): builds a share request; share() fails on the main thread with "2008" (not installed), as no platform app can be reached.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private String text;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the Umeng SDK, which hands the request to the platform app, this stub only logs it
     * and, when a callback is set, reports onStart and then a 2008 error.
     */
    public void share() {
        Log.d("ShareAction", "cannot share to " + platform + ": text=" + text + ", media=" + media);
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener == null) {
            return;
        }
        UMShareAPI.get(activity).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    listener.onError(null, new IllegalArgumentException("no share platform set"));
                    return;
                }
                listener.onStart(target);
                listener.onError(target, UMShareAPI.notInstalled(target));
            }
        });
    }
}
