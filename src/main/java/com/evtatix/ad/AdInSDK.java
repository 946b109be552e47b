package com.evtatix.ad;

import android.content.Context;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.LogUtil;
import com.evtatix.ad.common.Utils;

/**
 * Entry point of the ad module: stores the ad category and device mark sent with every ad request,
 * the server address, and turns the module's logging on or off.
 */
public class AdInSDK {

    private static String serverUrl = "";

    /**
     * Also fixes the local ad database path: AdInConst.DB_AD_PATH holds a %s for the app's data
     * directory, filled in here once.
     */
    public static void init(Context context, String category, String deviceMark) {
        Context app = context.getApplicationContext();
        if (AdInConst.DB_AD_PATH.contains("%s")) {
            AdInConst.DB_AD_PATH = String.format(AdInConst.DB_AD_PATH, app.getApplicationInfo().dataDir);
        }
        Utils.setStrDf(app, AdInConst.KEY_AD_CATEGORY, category);
        Utils.setStrDf(app, AdInConst.KEY_AD_DEVICE_MARK, deviceMark);
    }

    public static void setDebug(boolean debug) {
        LogUtil.IS_LOG = debug;
    }

    public static void setServerUrl(String url) {
        serverUrl = url == null ? "" : url;
    }

    static String getServerUrl() {
        return serverUrl;
    }
}
