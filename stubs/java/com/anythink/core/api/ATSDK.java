// Stand-in for the AnyThink (TopOn) ad SDK (not served by any registry): keeps the setup in memory; there are no ad networks, so every load reports no fill. Device info holds only the Android id, unless the app denied it.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ATSDK {

    private static final String TAG = "ATSDK";
    private static final Set<String> deniedDeviceInfo = new HashSet<>();
    private static boolean networkLogDebug;

    private ATSDK() {
    }

    public static synchronized void deniedUploadDeviceInfo(String... keys) {
        deniedDeviceInfo.addAll(Arrays.asList(keys));
    }

    public static synchronized void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "no ad network is integrated: every placement reports no fill");
    }

    public static synchronized void init(Context context, String appId, String appKey) {
        if (networkLogDebug) {
            Log.d(TAG, "init " + appId);
        }
    }

    /** Answers on the main thread with the ids this stand-in can read and the app did not deny. */
    public static void testModeDeviceInfo(Context context, final DeviceInfoCallback callback) {
        if (callback == null) {
            return;
        }
        final JSONObject info = new JSONObject();
        boolean deniedAndroidId;
        synchronized (ATSDK.class) {
            deniedAndroidId = deniedDeviceInfo.contains("android_id");
        }
        if (!deniedAndroidId && context != null) {
            try {
                info.put("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (JSONException ignored) {
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.deviceInfo(info.toString());
            }
        });
    }
}
