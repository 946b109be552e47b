package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.webkit.CookieManager;

import cc.oasis.minor1.KfjsqApplication;

/**
 * Facts about the installed app for web pages and requests, read from the app's own sources
 * (manifest meta-data, package info, resources, the WebView cookie store).
 */
public class AppInfoUtil {

    /** The edition sent with every request (see AppDataHelper.buildRequestParams). */
    private static final String EDITION = "INTERNATIONAL";

    /** The promotion channel from the manifest's UMENG_CHANNEL, as the requests send it. */
    public static String getChannel() {
        return AppInfoUtils.getMetaDataString(KfjsqApplication.getInstance(), "UMENG_CHANNEL", "100000000");
    }

    /** The request timestamp, milliseconds as text. */
    public static String getTime() {
        return DeviceInfo.getTimestamp();
    }

    public static String getVersionName(Context context) {
        return DeviceInfo.getVersionName(context);
    }

    public static String getEdition(Context context) {
        return EDITION;
    }

    public static int getStatusBarHeight(Context context) {
        return DeviceInfo.getStatusBarHeight(context);
    }

    public static int dp2px(Context context, float dp) {
        return DeviceInfo.dp2px(context, dp);
    }

    /** The WebView cookies kept for the API host, "" when there are none. */
    public static String getCookie() {
        String cookie = CookieManager.getInstance().getCookie(
                UserSession.getInstance().getDynamicHost(KfjsqApplication.getInstance()));
        return cookie == null ? "" : cookie;
    }
}
