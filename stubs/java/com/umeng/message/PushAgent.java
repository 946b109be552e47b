// Stand-in for umeng push (served, but it needs an app key and its own network stack): the push agent. It registers at once with a device token derived from the package name, and binds or unbinds aliases without a server, answering on the main looper.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push_stand_in";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The served SDK reports each screen start as an app launch; with no server there is none to send. */
    public void onAppStart() {
    }

    /**
     * Registers this device: the token is the name-based UUID of the package name (32 hex digits),
     * kept so that getRegistrationId returns it from then on, also after a restart.
     */
    public void register(final IUmengRegisterCallback callback) {
        final String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        prefs().edit().putString(KEY_DEVICE_TOKEN, token).apply();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    /** The device token once register has run, "" before. */
    public String getRegistrationId() {
        return prefs().getString(KEY_DEVICE_TOKEN, "");
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        answer(callback, "alias " + alias + " of type " + aliasType + " added");
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        answer(callback, "alias " + alias + " of type " + aliasType + " deleted");
    }

    private void answer(final UTrack.ICallBack callback, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(true, message);
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
