package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

/**
 * Starts the AppsFlyer SDK (com.appsflyer:af-android-sdk) for the app.
 */
public class AppsFlyerHelper {
    private static final String TAG = "AppsFlyerHelper";
    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Initializes and starts AppsFlyer with the application context and reports the logged-in
     * user id to it. Conversion data is not listened for here.
     */
    public static void initAppsFlyer(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        try {
            AppsFlyerLib.getInstance().setAppId(app.getPackageName());
            AppsFlyerLib.getInstance().init(DEV_KEY, null, app);
            AppsFlyerLib.getInstance().start(app);
            AnalyticsTracker.setAppsFlyerUserId(app);
        } catch (Exception e) {
            LogUtil2.log(TAG, "init AppsFlyer failed: " + e.getMessage());
        }
    }
}
