/*
 * Logging wrapper that writes every message under the single tag SpeedIn as caller + "." + text.
 * Each of d, e, i, v and w drops the message unless IS_LOG is true. IS_LOG starts false but is
 * public and mutable, so callers can turn logging on at runtime.
 */
package com.evtatix.ad.common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 记录日志类
 */
public class LogUtil {

    /**
     * 日志输出时间格式
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    private static final String TAG = "SpeedIn";

    //是否输出调试日志
    public static boolean IS_LOG = false;

    // 以相应的日志记录级别DEBUG记录日志
    public static void d(String who, String what) {
        // Checking IS_LOG first means that when logging is off, nothing reaches android.util.Log.
        if (IS_LOG) {
            Log.d(TAG, who + "." + what);
        }
    }

    // 以相应的日志记录级别ERROR记录日志
    public static void e(String who, String what) {
        if (IS_LOG) {
            Log.e(TAG, who + "." + what);
        }
    }

    // 获取指定格式的当前时间
    private static String getDate() {
        // Formats the current time with the shared pattern, down to milliseconds.
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    // 以相应的日志记录级别INFO记录日志
    public static void i(String who, String what) {
        if (IS_LOG) {
            Log.i(TAG, who + "." + what);
        }

    }

    // 以相应的日志记录级别VERBOSE记录日志
    public static void v(String who, String what) {
        if (IS_LOG) {
            Log.v(TAG, who + "." + what);
        }

    }

    // 以相应的日志记录级别WARN记录日志
    public static void w(String who, String what) {
        if (IS_LOG) {
            Log.w(TAG, who + "." + what);
        }

    }

    /**
     * Returns the compile-time SERVER_DEBUG constant, which is false.
     */
    public static boolean isServerDebug() {
        return SERVER_DEBUG;
    }

    private static final boolean SERVER_DEBUG = false;//服务器测试模式
}
