package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

import cc.oasis.minor1.commonKfjsq.ServerApi;

/**
 * Tells the analytics backends and the push registration who the logged-in user now is.
 */
public class UserStateSync {

    public static void sync(Context context) {
        Context app = context.getApplicationContext();
        long userId = UserSession.getInstance().getUserId(app);
        AnalyticsTracker.setUserProfile(app, userId);
        AnalyticsTracker.setAppsFlyerUserId(app);
        new ServerApi().reportPushId(app, "UMPUSH");
    }
}
