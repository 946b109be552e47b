package com.net.test.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the network test module keeps between runs, in its own preferences file.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "net_test_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
