/*
 * Singleton that reports SDK events as broadcasts carrying "key", "code" and "message" extras,
 * aimed at either the service-side or the UI-side action held in AppConfig. Those AppConfig values
 * must be set first, by V2rayUtils.init or bindService.
 */
package com.evtatix.inesdk.util;

import android.content.Context;
import android.content.Intent;

import com.evtatix.inesdk.AppConfig;

import androidx.annotation.NonNull;

public class MessageUtil {
    private MessageUtil() {
    }

    public static final MessageUtil INSTANCE = new MessageUtil();

    private void sendMsg(Context ctx, String action, int key, int code, String message) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            // Restricting delivery to AppConfig.ANG_PACKAGE keeps the broadcast inside the host
            // app; if that is still unset the intent is not restricted this way.
            intent.setPackage(AppConfig.ANG_PACKAGE);
            intent.putExtra("key", key);
            intent.putExtra("code", code);
            intent.putExtra("message", message);
            ctx.sendBroadcast(intent);
        } catch (Exception e) {
            LogRay.error("MessageUitil.sendMsg", "发生异常 " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Service-bound messages carry an empty text; only the key and code matter.
     */
    public final void sendMsg2Service(@NonNull Context ctx, int key, @NonNull int code) {
        sendMsg(ctx, AppConfig.BROADCAST_ACTION_SERVICE, key, code, "");
    }

    public final void sendMsg2UI(@NonNull Context ctx, int key, @NonNull int code, String message) {
        sendMsg(ctx, AppConfig.BROADCAST_ACTION_ACTIVITY, key, code, message);
    }
}
