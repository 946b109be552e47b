package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

import java.io.File;

import cc.oasis.minor1.KfjsqApplication;

public class CommonUtils {

    /**
     * The directory of the app's WebView cache when it already holds something, else "" (no
     * cache yet, or the app is not up).
     */
    public static String getWebCache() {
        Context context = KfjsqApplication.getInstance();
        if (context == null) {
            return "";
        }
        File dir = new File(context.getCacheDir(), "WebView");
        String[] entries = dir.list();
        return entries != null && entries.length > 0 ? dir.getAbsolutePath() : "";
    }
}
