/*
 * Stores one login flag in a private preferences file and reads it back, returning false when the
 * flag was never written.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

    private static final String PREFS_NAME = "app_name";
    private static final String LOGIN_KEY = "is_login";

    public static void setLoggedIn(Context context, boolean isLogin) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(LOGIN_KEY, isLogin);
        // commit blocks the calling thread until the value is written to storage, so the flag is
        // kept even if the process ends right after this call.
        editor.commit();
    }

    public static boolean isLoggedIn(Context context) {
        return getPrefs(context).getBoolean(LOGIN_KEY, false);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }
}
